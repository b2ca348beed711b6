/*
 * Subclass of ConversationUserWarehouse that keeps a Context: getInstance_ builds a new instance
 * on every call, and rebind swaps the stored context, running the empty init_ each time.
 */
package com.renlezo.warehouse;

import android.content.Context;

public final class ConversationUserWarehouse_
    extends ConversationUserWarehouse
{

    private Context context_;

    private ConversationUserWarehouse_(Context context) {
        context_ = context;
        init_();
    }

    public static ConversationUserWarehouse_ getInstance_(Context context) {
        return new ConversationUserWarehouse_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
