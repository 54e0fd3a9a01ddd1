/*
 * Holds one study-progress snapshot as plain data: two top-level strings and a nested ModelBean
 * with the counts, credits, times and status strings. Every member is a private field with a
 * getter and setter that store or return the value unchanged, so no method here validates,
 * converts or derives anything. Callers fill an instance through the setters and read it back
 * through the getters, and nothing in these classes compares required amounts with finished ones.
 */
package com.sytanix.hainan.bean;

/**
 *培训包学习进度bean
 */
public class PxbStudyDetails {

    /**
     * Text values here and in ModelBean start as null until a setter runs, so readers must handle
     * a missing title or status.
     */
    private String TitleNav;
    /**
     * Kept as a String rather than a boolean, so what it means depends on the text the caller
     * stores.
     */
    private String PassStatus;
    /**
     * Null until setModel is called; getModel returns the same reference it was given, so changes
     * made through it are seen by every holder of this outer object.
     */
    private ModelBean Model;

    public String getTitleNav() {
        return TitleNav;
    }

    public void setTitleNav(String TitleNav) {
        this.TitleNav = TitleNav;
    }

    public String getPassStatus() {
        return PassStatus;
    }

    public void setPassStatus(String PassStatus) {
        this.PassStatus = PassStatus;
    }

    public ModelBean getModel() {
        return Model;
    }

    public void setModel(ModelBean Model) {
        this.Model = Model;
    }

    /**
     * Static nested class, so it can be created without an outer PxbStudyDetails and attached
     * later with setModel; like the outer class it only stores values.
     */
    public static class ModelBean {

        /**
         * Numeric fields are primitives, so an unset int reads as 0 and an unset double as 0.0,
         * and a value never supplied cannot be told apart from a real zero.
         */
        private int Id;
        private String Name;
        /**
         * Stored as a double, so fractional scores are kept as given, with no rounding here.
         */
        private double Score;
        /**
         * The time fields are plain Strings with no date parsing or ordering check, so StartTime
         * can be set later than EndTime without any error.
         */
        private String CreateTime;
        private String StartTime;
        private String EndTime;
        private int CurrentUser;
        /**
         * Counts are ints while most credit fields are doubles, so counts are whole items and
         * credits may be fractional. Each Finish count pairs by name with a total, such as
         * FinishRequiredCount with RequiredCount, but no code links them or caps one by the other.
         * A finished count above its total is stored as it is.
         */
        private int Count;
        private int ArticleCount;
        /**
         * The required-course fields come as a count, a needed credit, a finished count and a
         * finished credit; the elective fields below follow the same four-part layout.
         */
        private int RequiredCount;
        private double NeedRequiredCredit;
        private int FinishRequiredCount;
        private double FinishRequiredCredit;
        private int ElectiveCount;
        private double NeedElectiveCredit;
        private int FinishElectiveCount;
        private double FinishElectiveCredit;
        /**
         * CommentCount stands apart from NeedCommentCount, declared further down; both are ints
         * and nothing links them.
         */
        private int CommentCount;
        private int ElectivePassCount;
        /**
         * ExamCount, FinishExamCount and ExamPassCount are set independently, so nothing keeps the
         * passed count at or below the finished count.
         */
        private int ExamCount;
        private int FinishExamCount;
        private int ExamPassCount;
        /**
         * RemainingTime is text, not a duration, so a caller must parse it before doing any
         * arithmetic with it.
         */
        private String RemainingTime;
        /**
         * Four status-like strings follow; none is an enum, so a check against expected values has
         * to use string equality in calling code.
         */
        private String Status;
        private String ApplyStatus;
        private String Address;
        private String UserArticleStatus;
        private String TrainingExamStatus;
        /**
         * Comment, language, exam and paper credits come in Need/Finish double pairs, and
         * NeedCommentCount is the only count in this block.
         */
        private int NeedCommentCount;
        private double FinishCommentCredit;
        private double NeedCommentCredit;
        private double FinishLanguageCredit;
        private double NeedLanguageCredit;
        private double NeedExamCredit;
        private double FinishExamCredit;
        private double FinishPaperCredit;
        private double NeedPaperCredit;

        /**
         * This sum pair is set apart from the per-category credits above; no method adds the
         * categories up, so FinishTrainingSumCredit can differ from their total.
         */
        private double FinishTrainingSumCredit;
        private double NeedTrainingSumCredit;

        /**
         * Accessors for the Need/Finish credit pairs come before those of fields declared earlier;
         * this order has no effect.
         */
        public double getFinishCommentCredit() {
            return FinishCommentCredit;
        }

        public void setFinishCommentCredit(double finishCommentCredit) {
            FinishCommentCredit = finishCommentCredit;
        }

        public double getNeedCommentCredit() {
            return NeedCommentCredit;
        }

        public void setNeedCommentCredit(double needCommentCredit) {
            NeedCommentCredit = needCommentCredit;
        }

        public double getNeedLanguageCredit() {
            return NeedLanguageCredit;
        }

        public void setNeedLanguageCredit(double needLanguageCredit) {
            NeedLanguageCredit = needLanguageCredit;
        }

        public double getFinishLanguageCredit() {
            return FinishLanguageCredit;
        }

        public void setFinishLanguageCredit(double finishLanguageCredit) {
            FinishLanguageCredit = finishLanguageCredit;
        }

        public double getFinishExamCredit() {
            return FinishExamCredit;
        }

        public void setFinishExamCredit(double finishExamCredit) {
            FinishExamCredit = finishExamCredit;
        }

        public double getNeedExamCredit() {
            return NeedExamCredit;
        }

        public void setNeedExamCredit(double needExamCredit) {
            NeedExamCredit = needExamCredit;
        }

        public double getFinishPaperCredit() {
            return FinishPaperCredit;
        }

        public void setFinishPaperCredit(double finishPaperCredit) {
            FinishPaperCredit = finishPaperCredit;
        }

        public double getNeedPaperCredit() {
            return NeedPaperCredit;
        }

        public void setNeedPaperCredit(double needPaperCredit) {
            NeedPaperCredit = needPaperCredit;
        }

        public double getFinishTrainingSumCredit() {
            return FinishTrainingSumCredit;
        }

        public void setFinishTrainingSumCredit(double finishTrainingSumCredit) {
            FinishTrainingSumCredit = finishTrainingSumCredit;
        }

        public double getNeedTrainingSumCredit() {
            return NeedTrainingSumCredit;
        }

        public void setNeedTrainingSumCredit(double needTrainingSumCredit) {
            NeedTrainingSumCredit = needTrainingSumCredit;
        }

        public int getId() {
            return Id;
        }

        public void setId(int Id) {
            this.Id = Id;
        }

        public String getName() {
            return Name;
        }

        public void setName(String Name) {
            this.Name = Name;
        }

        public double getScore() {
            return Score;
        }

        public void setScore(double Score) {
            this.Score = Score;
        }

        public String getCreateTime() {
            return CreateTime;
        }

        public void setCreateTime(String CreateTime) {
            this.CreateTime = CreateTime;
        }

        public String getStartTime() {
            return StartTime;
        }

        public void setStartTime(String StartTime) {
            this.StartTime = StartTime;
        }

        public String getEndTime() {
            return EndTime;
        }

        public void setEndTime(String EndTime) {
            this.EndTime = EndTime;
        }

        public int getCurrentUser() {
            return CurrentUser;
        }

        public void setCurrentUser(int CurrentUser) {
            this.CurrentUser = CurrentUser;
        }

        public int getCount() {
            return Count;
        }

        public void setCount(int Count) {
            this.Count = Count;
        }

        public int getArticleCount() {
            return ArticleCount;
        }

        public void setArticleCount(int ArticleCount) {
            this.ArticleCount = ArticleCount;
        }

        public int getRequiredCount() {
            return RequiredCount;
        }

        public void setRequiredCount(int RequiredCount) {
            this.RequiredCount = RequiredCount;
        }

        public double getNeedRequiredCredit() {
            return NeedRequiredCredit;
        }

        public void setNeedRequiredCredit(double NeedRequiredCredit) {
            this.NeedRequiredCredit = NeedRequiredCredit;
        }

        public int getFinishRequiredCount() {
            return FinishRequiredCount;
        }

        public void setFinishRequiredCount(int FinishRequiredCount) {
            this.FinishRequiredCount = FinishRequiredCount;
        }

        /**
         * The NeedCommentCount accessors sit among the required-course ones, but they read and
         * write the int declared in the comment-credit block.
         */
        public int getNeedCommentCount() {
            return NeedCommentCount;
        }

        public void setNeedCommentCount(int needCommentCount) {
            NeedCommentCount = needCommentCount;
        }

        public double getFinishRequiredCredit() {
            return FinishRequiredCredit;
        }

        public void setFinishRequiredCredit(double FinishRequiredCredit) {
            this.FinishRequiredCredit = FinishRequiredCredit;
        }

        public int getElectiveCount() {
            return ElectiveCount;
        }

        public void setElectiveCount(int ElectiveCount) {
            this.ElectiveCount = ElectiveCount;
        }

        public double getNeedElectiveCredit() {
            return NeedElectiveCredit;
        }

        public void setNeedElectiveCredit(double NeedElectiveCredit) {
            this.NeedElectiveCredit = NeedElectiveCredit;
        }

        public int getFinishElectiveCount() {
            return FinishElectiveCount;
        }

        public void setFinishElectiveCount(int FinishElectiveCount) {
            this.FinishElectiveCount = FinishElectiveCount;
        }

        public double getFinishElectiveCredit() {
            return FinishElectiveCredit;
        }

        public void setFinishElectiveCredit(double FinishElectiveCredit) {
            this.FinishElectiveCredit = FinishElectiveCredit;
        }

        public int getCommentCount() {
            return CommentCount;
        }

        public void setCommentCount(int CommentCount) {
            this.CommentCount = CommentCount;
        }

        public int getElectivePassCount() {
            return ElectivePassCount;
        }

        public void setElectivePassCount(int ElectivePassCount) {
            this.ElectivePassCount = ElectivePassCount;
        }

        public int getExamCount() {
            return ExamCount;
        }

        public void setExamCount(int ExamCount) {
            this.ExamCount = ExamCount;
        }

        public int getFinishExamCount() {
            return FinishExamCount;
        }

        public void setFinishExamCount(int FinishExamCount) {
            this.FinishExamCount = FinishExamCount;
        }

        public int getExamPassCount() {
            return ExamPassCount;
        }

        public void setExamPassCount(int ExamPassCount) {
            this.ExamPassCount = ExamPassCount;
        }

        public String getRemainingTime() {
            return RemainingTime;
        }

        public void setRemainingTime(String RemainingTime) {
            this.RemainingTime = RemainingTime;
        }

        public String getStatus() {
            return Status;
        }

        public void setStatus(String Status) {
            this.Status = Status;
        }

        public String getApplyStatus() {
            return ApplyStatus;
        }

        public void setApplyStatus(String ApplyStatus) {
            this.ApplyStatus = ApplyStatus;
        }

        public String getAddress() {
            return Address;
        }

        public void setAddress(String Address) {
            this.Address = Address;
        }

        public String getUserArticleStatus() {
            return UserArticleStatus;
        }

        public void setUserArticleStatus(String UserArticleStatus) {
            this.UserArticleStatus = UserArticleStatus;
        }

        public String getTrainingExamStatus() {
            return TrainingExamStatus;
        }

        public void setTrainingExamStatus(String TrainingExamStatus) {
            this.TrainingExamStatus = TrainingExamStatus;
        }
    }
}
