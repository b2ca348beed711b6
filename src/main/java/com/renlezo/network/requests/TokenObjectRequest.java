/*
 * Logs a user in or registers a new one, returning the TokenObject the server answers with. The
 * constructor that is used sets the action: login with email and password, or registration with
 * the full profile. loadDataFromNetwork builds a flat string map of fields from the stored values
 * and posts it to postToken for login or to postUser for registration.
 */
package com.renlezo.network.requests;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;
import com.renlezo.Formats;
import com.renlezo.model.TokenObject;
import com.renlezo.network.RenleZoInterface;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class TokenObjectRequest extends RetrofitSpiceRequest<TokenObject, RenleZoInterface> {

	public static final String ACTION_LOGIN = "action-login";
	public static final String ACTION_REGISTER = "action-register";
	
	private String action;
	private String email;
	private String password;
	private String handle;
	private String fullname;
	private Calendar birthdate;
	/**
	 * Held as a string: "true" when the terms were accepted, otherwise empty.
	 */
	private String terms;
	
	public TokenObjectRequest(String email, String password) {
		super(TokenObject.class, RenleZoInterface.class);
		action = ACTION_LOGIN;
		this.email = email;
		this.password = password;
	}
	
	public TokenObjectRequest(String email, String password, String handle,
                              String fullname, Calendar birthdate, boolean terms) {
		super(TokenObject.class, RenleZoInterface.class);
		action = ACTION_REGISTER;
		
		this.email = email;
		this.password = password;
		this.handle = handle;
		this.fullname = fullname;
		this.birthdate = birthdate;
		this.terms = terms ? "true" : "";
	}
	
	@Override
	public TokenObject loadDataFromNetwork() {
		Map<String, String> json_map = new HashMap<String, String>();
		
		json_map.put("email", this.email);
		json_map.put("password", this.password);
	
		if (action.equals(ACTION_REGISTER)) {
			json_map.put("handle", this.handle);
			json_map.put("fullname", this.fullname);
			// Registration needs a birthdate; a null one fails here with an exception. The picked
			// day is written in the birthdate's own zone, so it stays that day.
			DateFormat birthdateFormat = (DateFormat) Formats.serverDateFormat.clone();
			// The zone is set on a clone, which leaves the shared Formats.serverDateFormat
			// unchanged for its other users.
			birthdateFormat.setTimeZone(birthdate.getTimeZone());
			json_map.put("birthdate", birthdateFormat.format(birthdate.getTime()));
			// The password is sent again as its own confirmation, so the two values always match.
			json_map.put("password_confirmation", this.password);
			json_map.put("terms", this.terms);
		}
		
		TokenObject tokenObject = null;
		
		if (action.equals(ACTION_LOGIN)) {
			RenleZoInterface tuo = getService();
			// For login, a null service gives a null result instead of a call, while registration
			// calls getService directly.
			if (tuo != null)
				tokenObject = tuo.postToken(json_map);
		} else if (action.equals(ACTION_REGISTER)) {
			tokenObject = getService().postUser(json_map);
		} else {
			throw new IllegalStateException();
		}
		
		return tokenObject;
	}
	
}
