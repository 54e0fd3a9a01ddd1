/*
 * Carries a user's profile and credit summary as plain data, almost all of it text, with a getter
 * and setter per field that store and return values unchanged. It shares several names with User,
 * such as account, roles, score rank, total credit and the recommend, main-portal and admin flags,
 * but nothing here copies values between the two.
 */
package com.sytanix.hainan.bean;

public class UserInfo {

    /**
     * Identity and portal fields are Strings that stay null until set.
     */
    private String UserAccount;
    private String Roles;
    private String PortalName;
    private String Portal;
    /**
     * Counts and credits are stored as text, so TotalUserCount or TotalCredit must be parsed
     * before any arithmetic, and a value such as "12.5" is kept exactly as given.
     */
    private String TotalUserCount;
    private String MobileCredit;
    private String PcCredit;
    private String ElectiveCredit;
    /**
     * IsFirstLogin, like IsRecommend below, is a String flag rather than a boolean, so how it is
     * tested depends on the text callers compare against.
     */
    private String IsFirstLogin;
    private String RequiredCredit;
    /**
     * NeedRequiredCredit sits beside RequiredCredit and NeedCredit, and no method compares or
     * subtracts them.
     */
    private String NeedRequiredCredit;
    private String NeedCredit;
    private String ScoreRank;
    /**
     * Result is free-form text; no fixed set of values is enforced here.
     */
    private String Result;
    private String TotalCredit;
    private String DegreeName;
    /**
     * Personal and contact fields are plain text with no format check, so a Birthday or Mobile
     * value is stored as received.
     */
    private String Sex;
    private String Birthday;
    private String Mobile;
    private String Tel;
    private String UserZW;
    private String GradeName;
    private String GroupName;
    /**
     * GroupId is a String, unlike the int ids in the training beans, so it compares as text.
     */
    private String GroupId;
    private String Username;
    private String IsRecommend;
    /**
     * These are the only non-String fields: IsMainPortal is a boxed Boolean that may be null,
     * while AdminFlag is a primitive that defaults to false.
     */
    private Boolean IsMainPortal;
    private boolean AdminFlag;

    public String getUsername() {
        return Username;
    }

    public void setUsername(String username) {
        Username = username;
    }

    public String getUserAccount() {
        return UserAccount;
    }

    public void setUserAccount(String userAccount) {
        UserAccount = userAccount;
    }

    public String getRoles() {
        return Roles;
    }

    public void setRoles(String roles) {
        Roles = roles;
    }

    public String getPortal() {
        return Portal;
    }

    public void setPortal(String portal) {
        Portal = portal;
    }

    public String getTotalUserCount() {
        return TotalUserCount;
    }

    public void setTotalUserCount(String totalUserCount) {
        TotalUserCount = totalUserCount;
    }

    public String getMobileCredit() {
        return MobileCredit;
    }

    public void setMobileCredit(String mobileCredit) {
        MobileCredit = mobileCredit;
    }

    public String getPcCredit() {
        return PcCredit;
    }

    public void setPcCredit(String pcCredit) {
        PcCredit = pcCredit;
    }

    public String getElectiveCredit() {
        return ElectiveCredit;
    }

    public void setElectiveCredit(String electiveCredit) {
        ElectiveCredit = electiveCredit;
    }

    public String getIsFirstLogin() {
        return IsFirstLogin;
    }

    public void setIsFirstLogin(String isFirstLogin) {
        IsFirstLogin = isFirstLogin;
    }

    public String getRequiredCredit() {
        return RequiredCredit;
    }

    public void setRequiredCredit(String requiredCredit) {
        RequiredCredit = requiredCredit;
    }

    public String getNeedRequiredCredit() {
        return NeedRequiredCredit;
    }

    public void setNeedRequiredCredit(String needRequiredCredit) {
        NeedRequiredCredit = needRequiredCredit;
    }

    public String getNeedCredit() {
        return NeedCredit;
    }

    public void setNeedCredit(String needCredit) {
        NeedCredit = needCredit;
    }

    public String getScoreRank() {
        return ScoreRank;
    }

    public void setScoreRank(String scoreRank) {
        ScoreRank = scoreRank;
    }

    public String getResult() {
        return Result;
    }

    public void setResult(String result) {
        Result = result;
    }

    public String getTotalCredit() {
        return TotalCredit;
    }

    public void setTotalCredit(String totalCredit) {
        TotalCredit = totalCredit;
    }

    public String getDegreeName() {
        return DegreeName;
    }

    public void setDegreeName(String degreeName) {
        DegreeName = degreeName;
    }

    public String getSex() {
        return Sex;
    }

    public void setSex(String sex) {
        Sex = sex;
    }

    public String getBirthday() {
        return Birthday;
    }

    public void setBirthday(String birthday) {
        Birthday = birthday;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public String getTel() {
        return Tel;
    }

    public void setTel(String tel) {
        Tel = tel;
    }

    public String getUserZW() {
        return UserZW;
    }

    public void setUserZW(String userZW) {
        UserZW = userZW;
    }

    public String getGradeName() {
        return GradeName;
    }

    public void setGradeName(String gradeName) {
        GradeName = gradeName;
    }

    public String getGroupName() {
        return GroupName;
    }

    public void setGroupName(String groupName) {
        GroupName = groupName;
    }

    public String getGroupId() {
        return GroupId;
    }

    public void setGroupId(String groupId) {
        GroupId = groupId;
    }

    public String getPortalName() {
        return PortalName;
    }

    public void setPortalName(String portalName) {
        PortalName = portalName;
    }

    public boolean isAdminFlag() {
        return AdminFlag;
    }

    public void setAdminFlag(boolean adminFlag) {
        AdminFlag = adminFlag;
    }

    public String getIsRecommend() {
        return IsRecommend;
    }

    public void setIsRecommend(String isRecommend) {
        IsRecommend = isRecommend;
    }

    /**
     * Returns the Boolean as it is, so unboxing it in a condition throws NullPointerException if
     * it was never set.
     */
    public Boolean getMainPortal() {
        return IsMainPortal;
    }

    public void setMainPortal(Boolean mainPortal) {
        IsMainPortal = mainPortal;
    }
}
