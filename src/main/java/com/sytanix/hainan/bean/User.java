/*
 * Keeps one process-wide User that survives restarts by being serialized to a fixed cache path. On
 * first use, getInstance restores the object from that path, or creates and saves an empty one.
 * Later changes reach disk only through save. During deserialization, readResolve puts a copy of
 * the read object into the shared field, so getInstance and the stream hand back the same object.
 */
package com.sytanix.hainan.bean;

import com.sytanix.hainan.utils.Utils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;

public class User implements Serializable,Cloneable {
    public static final String TAG = "User";
    /**
     * Null until getInstance or readResolve assigns it.
     */
    private static User instance;
    private static final long serialVersionUID = 1L;
    private String passWord;
    private String userName;
    private String userAccount;
    private boolean isLogin = false;
    private String sign;
    private String ScoreRank;
    private String TotalCredit;
    private String roles;
    private Boolean IsMainPortal;
    private boolean AdminFlag;

    public boolean isAdminFlag() {
        return AdminFlag;
    }

    public void setAdminFlag(boolean adminFlag) {
        AdminFlag = adminFlag;
    }

    public Boolean getMainPortal() {
        return IsMainPortal;
    }

    public void setMainPortal(Boolean mainPortal) {
        IsMainPortal = mainPortal;
    }

    public String getRoles() {
        return roles;
    }

    public void setRoles(String roles) {
        this.roles = roles;
    }

    public String getScoreRank() {
        return ScoreRank;
    }

    public void setScoreRank(String scoreRank) {
        ScoreRank = scoreRank;
    }

    public String getTotalCredit() {
        return TotalCredit;
    }

    public void setTotalCredit(String totalCredit) {
        TotalCredit = totalCredit;
    }

    private String IsRecommend;



    public String getIsRecommend() {
        return IsRecommend;
    }

    public void setIsRecommend(String isRecommend) {
        IsRecommend = isRecommend;
    }




    /**
     * Private, so other code gets the object only through getInstance or deserialization.
     */
    private User() {
        super();
    }


    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    /**
     * Clears the session fields but leaves passWord, userAccount, ScoreRank and AdminFlag as they
     * are, and sets IsMainPortal to false rather than null; nothing is written to disk until save
     * runs.
     */
    public void reset(){
        userName = null;
        IsRecommend = null;
        isLogin = false;
        sign = null;
        TotalCredit = null;
        roles = null;
        IsMainPortal = false;
    }

    public static User getInstance() {
        if(instance == null) {
            // The restored value is cast directly. A null result is taken as no stored user and
            // leads to a fresh object, which is saved at once so that the next start finds it.
            User s = (User)Utils.restoreObject("/data/data/" + "com.sytanix.hainan" + "/cache/User");
            if(s == null) {
                s = new User();
                Utils.saveObject("/data/data/" + "com.sytanix.hainan" + "/cache/User", s);
            }
            instance = s;
        }
        return instance;
    }

    public void save() {
        Utils.saveObject("/data/data/" + "com.sytanix.hainan"+ "/cache/User", this);
    }

    //反序列化后用其副本替换单例实例
    public User readResolve() throws ObjectStreamException, CloneNotSupportedException {
        // Object.clone makes a shallow field copy and succeeds because the class implements
        // Cloneable; the copy, not the object read from the stream, becomes the result.
        instance = (User) clone();
        return instance;
    }

    private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
        s.defaultReadObject();
    }



    /**
     * With a capital C this is a separate public method, not an override of clone; it returns a
     * shallow copy.
     */
    public Object Clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
