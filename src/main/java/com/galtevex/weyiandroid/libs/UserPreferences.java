/*
 * Stores and restores the user's profile in the private Weyi_Provider shared preferences. saveUser
 * writes each SessionState field under its own key, encoding the photo with Utilities. loadUser
 * builds a new SessionState from those keys and decodes the photo the same way. The preferences
 * and a single editor are opened once in the constructor and reused for every save.
 */
package com.galtevex.weyiandroid.libs;

import android.content.Context;
import android.content.SharedPreferences;

public class UserPreferences {

    private Context context;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    public UserPreferences(Context context){
        this.context = context;
        preferences = context.getSharedPreferences("Weyi_Provider", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public void saveUser(SessionState user){
        System.out.println(context + "*****************");
        editor.putString("email", user.email);
        // The password key is removed instead of written, so this method does not keep a password.
        editor.remove("password");
        editor.putInt("id", user.id);
        editor.putFloat("balance", user.balance);
        editor.putString("name", user.name);
        editor.putString("address", user.address);
        editor.putString("country", user.country);
        editor.putString("gender", user.gender);
        editor.putString("tel", user.phone);
        Utilities utilities = new Utilities(context);
        editor.putString("photo", utilities.encodeBitmap(user.photo));
        editor.putString("photoExt", user.photoExt);
        // commit writes synchronously, so the values are stored when saveUser returns; its result
        // is not checked.
        editor.commit();
    }

    public SessionState loadUser(){
        SessionState loadUserObject = new SessionState();

        // Missing keys fall back to 0, 0.0F or empty text, and the returned object is always
        // marked as in the foreground.
        loadUserObject.setId(preferences.getInt("id", 0));

        loadUserObject.setEmail(preferences.getString("email", ""));
        loadUserObject.setName(preferences.getString("name", ""));
        loadUserObject.setPassword(preferences.getString("password", ""));
        loadUserObject.setAddress(preferences.getString("address", ""));
        loadUserObject.setGender(preferences.getString("gender", ""));
        Utilities utilities = new Utilities(context);
        loadUserObject.setPhoto(utilities.decodeBitmap(preferences.getString("photo", "")));
        loadUserObject.setPhotoExt(preferences.getString("photoExt", ""));
        loadUserObject.setCountry(preferences.getString("country", ""));
        loadUserObject.setBalance(preferences.getFloat("balance", 0.0F));
        loadUserObject.setState(UserState.UserStateForeGround);
        loadUserObject.setPhone(preferences.getString("tel", ""));

        return loadUserObject;
    }

}
