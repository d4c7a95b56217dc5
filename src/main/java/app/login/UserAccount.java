package app.login;

/**
 * Holds one saved login: name, a numeric type, token, phone, password, nickname, creation time and
 * active status. The factories set type 1 for plain accounts, 2 for mobile ones and 3 for
 * third-party ones. Every path ends in the eight-argument constructor, and the shorter forms stamp
 * the current time and status 1.
 */
public class UserAccount {

    public static UserAccount createAccount(String name,String password){
        // Through the three-argument constructor the password argument is stored as token, and
        // phone, password and nickname stay empty.
        return new UserAccount(name,1,password);
    }
    public static UserAccount createMobile(String name,String password){
        return new UserAccount(name,2,password);
    }
    public static UserAccount createThirdParty(String name,String account,String password, String nickName){
        // The account argument lands in the phone field, and the token is empty.
        return new UserAccount(name,account,password,nickName);
    }
    /**
     * Arguments map by position onto the full constructor: account becomes token, password becomes
     * phone and thirdKey becomes password.
     */
    public static UserAccount create(String key, int iPlatform,String account,String password, String thirdKey, String nickname,long time, int status){
        return new UserAccount(key,iPlatform,account,password,thirdKey,nickname,time,status);
    }

    public  UserAccount(String name,String phone,String password,String nickName){
        this(name, 3,"",phone,password,nickName,System.currentTimeMillis(),1);
    }

    public  UserAccount(String name,int type,String token){
        this(name,type,token,"","","",System.currentTimeMillis(),1);
    }
    public  UserAccount(String name,int iPlatform,String accessToken, String phone, String password, String nickName,long time,int status){
        this.name = name;
        this.type = iPlatform;
        this.token = accessToken;
        this.phone = phone;
        this.password = password;
        this.nickName = nickName;
        this.time   =   time;
        this.status =   status;
    }

    public String getPhone() {
        return phone;
    }

    public String name;
    public int type;
    public String token;
    public String phone;
    public String password;
    public String nickName;
    public long time;
    // 1 = active, 0 = inactive
    public int status  = 1;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public long getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public String getToken() {
        return token;
    }
    public String getPassword() {
        return password;
    }
    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }
    /**
     * activate and deactivate only switch status between 1 and 0 and leave time untouched.
     */
    public void activate(){
        status  =   1;
    }
    public void deactivate(){
        status  =   0;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
