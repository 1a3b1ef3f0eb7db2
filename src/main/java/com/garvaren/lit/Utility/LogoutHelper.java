package com.garvaren.lit.Utility;

import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.garvaren.lit.App;
import com.garvaren.lit.View.LaunchActivity;

import java.io.File;

public class LogoutHelper {

	public static String logoutFlagKey = "is_401_logout";


	public static void logout(Context context, boolean is401Logout) {

		// AuthApi is initialized first, before the managers are reset and preferences are
		// cleared.
		AuthApi.initialize(context);

		DataHandler.getInstance().reset(context);
		AccountManager.getInstance().reset();
		FacebookManager.getInstance().reset();
		SmsAccountManager.getInstance().reset();

		DomainFetcher.getInstance().reset();

		FriendManager.getInstance().reset();

		PreferenceHelper.clearAllPreferences(context); // clear preferences

		// delete() on a File removes only an empty directory, so its files go first.
		for (File cached : App.getAppContext().getDir("service_api_cache", Context.MODE_PRIVATE).listFiles())
			cached.delete();
		App.getAppContext().getDir("service_api_cache", Context.MODE_PRIVATE).delete(); // clears cache

		// Revokes the Facebook permissions without waiting; the response is ignored.
		new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/permissions/", null, HttpMethod.DELETE, new GraphRequest.Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
			}
		}).executeAsync();

		Intent intent = new Intent(context, LaunchActivity.class);
		// Clearing the task leaves LaunchActivity as the only screen, so back cannot return to
		// logged-in screens.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
	}

}
