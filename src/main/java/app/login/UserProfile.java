/*
 * Holds a user profile that fromJson parses from a JSON object, with plain getters and setters
 * over public fields. The fields default to empty strings and zero. fromJson reads ten keys
 * through the setters. bigImg and uid are read, but their setters keep nothing.
 */
package app.login;

import org.json.JSONObject;
import org.json.JSONTokener;

public class UserProfile {

    public String name = "";
    public String nickName = "";
    /**
     * Numeric image value read with getLong, zero until set.
     */
    public long smallImg = 0;
    public String telephone = "";
    public String email = "";
    public String token = "";
    public int goldsNum = 0;
    public int freeGolds = 0;
    
    /**
     * Deserialize from json string; returns null if parsing fails.
     */
    public static UserProfile fromJson(String jstr){
        // Every key is read with a strict getter, so one missing key or a wrong type throws and
        // the whole parse returns null. No partly filled profile is ever returned. A top-level
        // value that is not an object fails the cast and also returns null.
        UserProfile profile = null;
        try{
            JSONTokener jsontokener = new JSONTokener(jstr);
            JSONObject object = (JSONObject)jsontokener.nextValue();
            
            profile = new UserProfile();
            
            profile.setName(object.getString("name"));
            profile.setNickName(object.getString("nickName"));
            // bigImg and uid must be present for parsing to succeed, even though no field stores
            // them.
            profile.setBigImg(object.getLong("bigImg"));
            profile.setSmallImg(object.getLong("smallImg"));
            profile.setUid(object.getLong("uid"));
            profile.setEmail(object.getString("email"));
            profile.setTelephone(object.getString("telephone"));
            profile.setToken(object.getString("token"));
            profile.setGoldsNum(object.getInt("goldsNum"));
            profile.setFreeGolds(object.getInt("freeGolds"));
            return profile;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }
    
    public String getEmail() {
        return email;
    }

    public int getFreeGolds() {
        return freeGolds;
    }

    public int getGoldsNum() {
        return goldsNum;
    }

    public String getNickName() {
        return nickName;
    }

    public long getSmallImg() {
        return smallImg;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getToken() {
        return token;
    }
    public String getName() {
        return name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFreeGolds(int freeGolds) {
        this.freeGolds = freeGolds;
    }

    public void setGoldsNum(int goldsNum) {
        this.goldsNum = goldsNum;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setSmallImg(long smallImg) {
        this.smallImg = smallImg;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setToken(String token) {
        this.token = token;
    }
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Stores nothing, because UserProfile has no field for this value.
     */
    public void setBigImg(long bigImg) {
    }

    public void setUid(long uid) {
    }
}
