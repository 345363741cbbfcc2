/*
 * Holds the fields of a logged-in user as public members with no validation.
 */
package com.iqiyi.sdk.platform;

public class GameUser {

    public String sign;
    public String uid;

    public int timestamp;

    public String name;

    public String phone;

    public String nickName;

    /**
     * Prints only uid, name and nickName on three lines, leaving out sign, timestamp and phone.
     */
    public String toString(){
        StringBuffer buffer=new StringBuffer();
        buffer.append("uid => ").append(uid).append("\n");
        buffer.append("name => ").append(name).append("\n");
        buffer.append("nickName => ").append(nickName);
        return buffer.toString();
    }
}
