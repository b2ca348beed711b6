/*
 * Uploads an image given by a Uri as a multipart part named image[file] and returns the server's
 * Image. A content Uri is streamed through the private TypedImage, which opens a descriptor and a
 * stream from the ContentResolver. A file Uri becomes a Retrofit TypedFile whose MIME type is
 * guessed from the file extension. Only TypedImage holds open handles, and loadDataFromNetwork
 * closes them after the post.
 */
package com.renlezo.network.requests;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.crashlytics.android.Crashlytics;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;
import com.renlezo.App;
import com.renlezo.model.Image;
import com.renlezo.network.RenleZoInterface;
import com.renlezo.network.RenleZoSpiceService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import retrofit.mime.TypedFile;
import retrofit.mime.TypedOutput;

public class ImageUploadRequest extends RetrofitSpiceRequest<Image, RenleZoInterface> {

    private String mAuthToken;
    private Uri mUri;

    public ImageUploadRequest(String authToken, Uri uri) {
        super(Image.class, RenleZoInterface.class);
        mAuthToken = authToken;
        mUri = uri;
    }

    @Override
    public Image loadDataFromNetwork() throws Exception {
        RenleZoInterface tuo = getService();

        TypedOutput typedFile = uriToTypedOutput(mUri);

        String wrappedAuthToken = RenleZoSpiceService.wrapAuthToken(mAuthToken);

        Image image;
        try {
            image = tuo.postImage(wrappedAuthToken, typedFile);
        } finally {
            // TypedFile opens its file only while writing, so only TypedImage needs closing here,
            // whether the upload worked or not.
            if (typedFile instanceof TypedImage) {
                ((TypedImage) typedFile).close();
            }
        }

        return image;
    }

    /**
     * Chooses the upload body by Uri scheme. Any scheme other than content or file returns null,
     * and a Uri with no scheme makes the String switch throw NullPointerException.
     */
    private TypedOutput uriToTypedOutput(Uri uri) {
        TypedOutput out = null;

        switch (uri.getScheme()) {
            case "content":
                out = new TypedImage(uri);
                break;
            case "file":
                File file = new File(uri.getPath());
                // The extension comes from the path: /sdcard/a.jpg gives jpg, which MimeTypeMap
                // maps to image/jpeg.
                String extension = MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath());
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

                out = new TypedFile(mimeType, file);
                break;
        }

        return out;
    }

    // Upload body backed by a content:// URI
    private class TypedImage implements TypedOutput {

        private ContentResolver resolver = App.getContext().getContentResolver();

        private AssetFileDescriptor mFD;
        private InputStream mIS;
        private String mMimeType;
        private Uri mUri;

        public TypedImage(Uri uri) {
            mUri = uri;

            // The descriptor serves only length(), and the stream serves only writeTo(). If an
            // open throws FileNotFoundException, it is logged to Crashlytics and any field not yet
            // set stays null.
            mMimeType = resolver.getType(mUri);
            try {
                mFD = resolver.openTypedAssetFileDescriptor(uri, mMimeType, null);
                mIS = resolver.openInputStream(mUri);
            } catch(FileNotFoundException e) {
                Crashlytics.logException(e);
            }
        }

        public void close() {
            try {
                mFD.close();
                mIS.close();
            } catch(IOException e) {
                Crashlytics.logException(e);
            }
        }

        @Override
        public String fileName() {
            // The extension is derived from the MIME type
            return "android_upload." + MimeTypeMap.getSingleton().getExtensionFromMimeType(mMimeType);
        }

        @Override
        public String mimeType() {
            return mMimeType;
        }

        @Override
        public long length() {
            // Returns the descriptor's length, which can be AssetFileDescriptor.UNKNOWN_LENGTH
            // when the provider does not know the size.
            return mFD.getLength();
        }

        @Override
        public void writeTo(OutputStream out) throws IOException {
            // Copies in 20480-byte chunks until read returns -1. This consumes the stream, so one
            // TypedImage can feed only one write.
            byte[] buffer = new byte[20480];
            int len;
            while ((len = mIS.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
    }
}
