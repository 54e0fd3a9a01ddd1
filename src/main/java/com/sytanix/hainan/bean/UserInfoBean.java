/*
 * Holds one user's profile and credit figures as a plain mutable value object: each private field
 * has a public getter and setter that only read or assign it, with no checks or conversion, and
 * toString prints most fields on one line. Most figures, including credit totals, counts and
 * ranks, are kept as text, while only GroupId, TotalUserCount, TrainningCredit and PassFlag carry
 * int, double or boolean types. Fields start at Java's defaults, so unset text reads null, the two
 * ints 0, the double 0.0 and the flag false.
 */
package com.sytanix.hainan.bean;

public class UserInfoBean {

    /**
     * Field names start with a capital letter, while the getters give lower-case property names
     * (getUsername gives username). A mapper that works on fields sees Username; one that works on
     * bean properties sees username.
     */
    private String Username;
    private String UserAccount;
    /**
     * Roles is a single string, not a collection, and this class does nothing to split or check
     * it.
     */
    private String Roles;
    private String Portal;
    private String PortalName;
    private String GroupName;
    /**
     * GroupId is the only identifier held as an int, so an unset value reads 0 and cannot be told
     * apart from a real 0.
     */
    private int GroupId;
    private String Grade;
    private String GradeName;
    private String UserZW;
    private String Mobile;
    private String Tel;
    private String Email;
    private String DepartmentName;
    private String Birthday;
    private String Sex;
    private String Nation;
    private String Degree;
    private String DegreeName;
    /**
     * ExamCredit and the credit, count and rank fields below are strings. Any arithmetic needs
     * parsing first, so a null or non-numeric value fails at the caller's parse, never in this
     * class.
     */
    private String ExamCredit;
    private String IdCard;
    private String Party;
    private String TotalCredit;
    private String Result;
    private String Learncount;
    private String ScoreRank;
    private String NeedCredit;
    private String NeedRequiredCredit;
    private String RequiredCredit;
    private String ElectiveCredit;
    /**
     * IsFirstLogin is text rather than boolean; which strings stand for yes or no is left to the
     * code that fills and reads it.
     */
    private String IsFirstLogin;
    private String PcCredit;
    private String MobileCredit;
    /**
     * TotalUserCount is an int and TrainningCredit a double, so unlike the string credits they
     * never hold null; when unset they read 0 and 0.0.
     */
    private int TotalUserCount;
    private double TrainningCredit;
    private boolean PassFlag;//是否免考
    /**
     * AppointCreadit keeps this spelling in its accessors, getAppointCreadit and
     * setAppointCreadit, so callers and any field or property mapping must use the same spelling.
     */
    private String AppointCreadit;
    private String AppointRequired;
    private String BatchName;//免考名称
    private String ZWYCredit;//自主研修要求学分
    private String ShowMess;//展示标准
    /**
     * IsRecommend is text, and like the five fields just above it, it is left out of toString.
     */
    private String IsRecommend;

    public String getIsRecommend() {
        return IsRecommend;
    }

    public void setIsRecommend(String isRecommend) {
        IsRecommend = isRecommend;
    }

    public String getShowMess() {
        return ShowMess;
    }

    public void setShowMess(String showMess) {
        ShowMess = showMess;
    }

    public String getZWYCredit() {
        return ZWYCredit;
    }

    /**
     * The parameter uses the decapitalized form zWYCredit, and the value is stored into ZWYCredit
     * unchanged.
     */
    public void setZWYCredit(String zWYCredit) {
        ZWYCredit = zWYCredit;
    }

    public String getBatchName() {
        return BatchName;
    }

    public void setBatchName(String batchName) {
        BatchName = batchName;
    }

    public String getAppointRequired() {
        return AppointRequired;
    }

    public void setAppointRequired(String appointRequired) {
        AppointRequired = appointRequired;
    }

    public String getAppointCreadit() {
        return AppointCreadit;
    }

    public void setAppointCreadit(String appointCreadit) {
        AppointCreadit = appointCreadit;
    }

    /**
     * The boolean getter uses the is prefix, so a bean property view names it passFlag; unlike the
     * text flags it can never be null and starts false.
     */
    public boolean isPassFlag() {
        return PassFlag;
    }

    public void setPassFlag(boolean passFlag) {
        PassFlag = passFlag;
    }




    /**
     * The Username getter and setter are separated by the ExamCredit pair but still read and write
     * the same field.
     */
    public String getUsername() {
        return Username;
    }

    public String getExamCredit() {
        return ExamCredit;
    }

    public void setExamCredit(String examCredit) {
        ExamCredit = examCredit;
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

    public String getPortalName() {
        return PortalName;
    }

    public void setPortalName(String portalName) {
        PortalName = portalName;
    }

    public String getGroupName() {
        return GroupName;
    }

    public void setGroupName(String groupName) {
        GroupName = groupName;
    }

    /**
     * Returns the stored int as is; a group that was never set shows as 0.
     */
    public int getGroupId() {
        return GroupId;
    }

    public void setGroupId(int groupId) {
        GroupId = groupId;
    }

    public String getGrade() {
        return Grade;
    }

    public void setGrade(String grade) {
        Grade = grade;
    }

    public String getGradeName() {
        return GradeName;
    }

    public void setGradeName(String gradeName) {
        GradeName = gradeName;
    }

    public String getUserZW() {
        return UserZW;
    }

    public void setUserZW(String userZW) {
        UserZW = userZW;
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

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getDepartmentName() {
        return DepartmentName;
    }

    public void setDepartmentName(String departmentName) {
        DepartmentName = departmentName;
    }

    public String getBirthday() {
        return Birthday;
    }

    public void setBirthday(String birthday) {
        Birthday = birthday;
    }

    public String getSex() {
        return Sex;
    }

    public void setSex(String sex) {
        Sex = sex;
    }

    public String getNation() {
        return Nation;
    }

    public void setNation(String nation) {
        Nation = nation;
    }

    public String getDegree() {
        return Degree;
    }

    public void setDegree(String degree) {
        Degree = degree;
    }

    public String getDegreeName() {
        return DegreeName;
    }

    public void setDegreeName(String degreeName) {
        DegreeName = degreeName;
    }

    public String getIdCard() {
        return IdCard;
    }

    public void setIdCard(String idCard) {
        IdCard = idCard;
    }

    public String getParty() {
        return Party;
    }

    public void setParty(String party) {
        Party = party;
    }

    /**
     * Returns the raw text; a stored "12.5", for example, must go through Double.parseDouble or
     * similar before it can be added to other credits.
     */
    public String getTotalCredit() {
        return TotalCredit;
    }

    public void setTotalCredit(String totalCredit) {
        TotalCredit = totalCredit;
    }

    public String getResult() {
        return Result;
    }

    public void setResult(String result) {
        Result = result;
    }

    public String getLearncount() {
        return Learncount;
    }

    public void setLearncount(String learncount) {
        Learncount = learncount;
    }

    public String getScoreRank() {
        return ScoreRank;
    }

    public void setScoreRank(String scoreRank) {
        ScoreRank = scoreRank;
    }

    public String getNeedCredit() {
        return NeedCredit;
    }

    public void setNeedCredit(String needCredit) {
        NeedCredit = needCredit;
    }

    public String getNeedRequiredCredit() {
        return NeedRequiredCredit;
    }

    public void setNeedRequiredCredit(String needRequiredCredit) {
        NeedRequiredCredit = needRequiredCredit;
    }

    public String getRequiredCredit() {
        return RequiredCredit;
    }

    public void setRequiredCredit(String requiredCredit) {
        RequiredCredit = requiredCredit;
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

    public String getPcCredit() {
        return PcCredit;
    }

    public void setPcCredit(String pcCredit) {
        PcCredit = pcCredit;
    }

    public String getMobileCredit() {
        return MobileCredit;
    }

    public void setMobileCredit(String mobileCredit) {
        MobileCredit = mobileCredit;
    }

    public int getTotalUserCount() {
        return TotalUserCount;
    }

    public void setTotalUserCount(int totalUserCount) {
        TotalUserCount = totalUserCount;
    }

    public double getTrainningCredit() {
        return TrainningCredit;
    }

    public void setTrainningCredit(double trainningCredit) {
        TrainningCredit = trainningCredit;
    }

    /**
     * Builds one line listing the fields from Username through PassFlag in declaration order, with
     * strings in single quotes and numbers bare. AppointCreadit, AppointRequired, BatchName,
     * ZWYCredit, ShowMess and IsRecommend are not printed.
     */
    @Override
    public String toString() {
        // String concatenation turns null into the word null, so an unset Username prints
        // Username='null', while an unset GroupId prints GroupId=0.
        return "UserInfoBean{" +
                "Username='" + Username + '\'' +
                ", UserAccount='" + UserAccount + '\'' +
                ", Roles='" + Roles + '\'' +
                ", Portal='" + Portal + '\'' +
                ", PortalName='" + PortalName + '\'' +
                ", GroupName='" + GroupName + '\'' +
                ", GroupId=" + GroupId +
                ", Grade='" + Grade + '\'' +
                ", GradeName='" + GradeName + '\'' +
                ", UserZW='" + UserZW + '\'' +
                ", Mobile='" + Mobile + '\'' +
                ", Tel='" + Tel + '\'' +
                ", Email='" + Email + '\'' +
                ", DepartmentName='" + DepartmentName + '\'' +
                ", Birthday='" + Birthday + '\'' +
                ", Sex='" + Sex + '\'' +
                ", Nation='" + Nation + '\'' +
                ", Degree='" + Degree + '\'' +
                ", DegreeName='" + DegreeName + '\'' +
                ", ExamCredit='" + ExamCredit + '\'' +
                ", IdCard='" + IdCard + '\'' +
                ", Party='" + Party + '\'' +
                ", TotalCredit='" + TotalCredit + '\'' +
                ", Result='" + Result + '\'' +
                ", Learncount='" + Learncount + '\'' +
                ", ScoreRank='" + ScoreRank + '\'' +
                ", NeedCredit='" + NeedCredit + '\'' +
                ", NeedRequiredCredit='" + NeedRequiredCredit + '\'' +
                ", RequiredCredit='" + RequiredCredit + '\'' +
                ", ElectiveCredit='" + ElectiveCredit + '\'' +
                ", IsFirstLogin='" + IsFirstLogin + '\'' +
                ", PcCredit='" + PcCredit + '\'' +
                ", MobileCredit='" + MobileCredit + '\'' +
                ", TotalUserCount=" + TotalUserCount +
                ", TrainningCredit=" + TrainningCredit +
                ", PassFlag=" + PassFlag +
                '}';
    }
}
