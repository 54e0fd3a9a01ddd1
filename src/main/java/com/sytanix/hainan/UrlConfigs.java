/*
 * Gathers the server addresses for the mobile client into one place as string constants, so
 * request code can pick an operation by constant name. Most entries are DEFAULTPREFIX followed by
 * an operation name. Many end in "?" so a caller can append "key=value&..." straight away, two end
 * in "id=" and expect only the id value, and the rest end bare. A few are built on URLHEAD or are
 * full addresses outside the prefix, and one is a local cache directory path. Every field is
 * static final and set from constant expressions, so Java inlines the values into the code that
 * uses them, and a change here takes effect only once that code is recompiled.
 */
package com.sytanix.hainan;

/**
 * Has no instance fields or methods and is used only through its static constants. Each derived
 * entry is built by plain string concatenation, with no separator added, so the prefix's trailing
 * slash and each suffix's "?" or "id=" decide the final form of the address.
 */
public class UrlConfigs {
	/**
	 * Holds a short plain value rather than an address, and is not built from either base. Callers
	 * use it as it stands.
	 */
	public static final String PORTAL = "1";
	/**默认服务前缀*/
	public static final String DEFAULTPREFIX = "https://www.cadre-training.example/api/mobile/";
	/**服务根地址*/
	public static final String URLHEAD = "https://www.cadre-training.example";
	/**获取排行信息列表*/
	public static final String GET_RANKINFO_LIST = DEFAULTPREFIX + "GetRankInfoList?"; 
	/**cadres_growth*/
	public static final String GetDATABANK =  "https://www.cadre-training.example/wechat/#/cadreGrowthIndex";
	/**图片*/
	public static final String tupian =  "https://www.cadre-training.example/api/";
	/**liveSign*/
	public static final String LIVE_SIGN =  DEFAULTPREFIX + "LiveSign";
	/**栏目信息*/
	public static final String GET_CHANNELINFO_LIST =  DEFAULTPREFIX + "GetChannelInfoList?";
	/**获取考试列表 */
	public static final String GET_EXAM_LIST = DEFAULTPREFIX + "GetExamList?";
	/**获取考试类型*/
	public static final String GET_EXAM_TYPE = DEFAULTPREFIX + "GetExamType?";
	/**更新用户考试记录*/
	public static final String UPDATE_USER_EXAM = DEFAULTPREFIX + "UpdateUserExam?";
	/**
	 * Ends with "?", so appending "a=1" gives DEFAULTPREFIX + "GetGradeList?a=1". GET_GRADLE_LIST
	 * further down names the same operation without the "?", so the two constants are not
	 * interchangeable when a query string is appended.
	 */
	public static final String GetGradeList = DEFAULTPREFIX + "GetGradeList?";
	/**获取问卷试题*/
	public static final String GET_EXAM = DEFAULTPREFIX+ "GetQuestionNaireQuestions?";
	/**登录*/
	public static final String LOGIN = DEFAULTPREFIX +"ValidateUser?";
	/**添加消息*/
	public static final String AddMessage = DEFAULTPREFIX +"AddMessage?";
	/**获取培训照片列表*/
	public static final String GET_PHOTO_LIST = DEFAULTPREFIX + "TrainingPhotoList?";
	/**获取培训选修课程列表*/
	public static final String GET_PXXUANXIU_COURSEINFO_LIST = DEFAULTPREFIX + "TrainingElectiveCourseList";
	/**获取推荐课程*/
	public static final String Intelligence = DEFAULTPREFIX + "RecommendCourse?";
	/**
	 * The suffix is joined exactly as written, leading slash included, after DEFAULTPREFIX. It
	 * names a path under "Page" rather than a single operation, and it has no trailing "?".
	 */
	public static final String Get_ZWY = DEFAULTPREFIX + "/Page/LoginLong";
	/**获取用户课程信息列表*/
	public static final String GET_MY_COURSE =  DEFAULTPREFIX + "getusercourseinfolist?";
	/**获取课程信息列表*/
	public static final String GET_COURSEINFO_LIST =  DEFAULTPREFIX + "GetCourseInfoList?";
	/**获取培训议题列表*/
	public static final String GET_TOPIC_LIST =  DEFAULTPREFIX + "TrainingTopicList?";
	/**获取培训必修课程列表*/
	public static final String GET_PXBX_COURSEINFO_LIST =  DEFAULTPREFIX + "TrainingRequiredCourseList";
	/**获取教材列表*/
	public static final String GET_BOOK_LIST =  DEFAULTPREFIX + "GetBookInfoList?";
	/**更新学习时间节点*/
	public static final String UploadTimeNode = DEFAULTPREFIX + "UploadTimeNode?";
	/**账号登录、注册检测*/
	public static final String CheckLoginStatus = DEFAULTPREFIX + "CheckLoginStatus?";
	/**获取手机验证码*/
	public static final String GET_SMS_CODE = DEFAULTPREFIX + "SendMsg?";
	/**验证短信验证码*/
	public static final String VALIDATION_SMGCODE = DEFAULTPREFIX + "ValidationSmgCode?";
	/**更新手机号*/
	public static final String UpdateMobile = DEFAULTPREFIX + "UpdateMobile?";
	/**更新个人信息*/
	public static final String UpdateUserInfo = DEFAULTPREFIX + "UpdateUserInfo?";
	/**获取推荐课程列表*/
	public static final String GET_COURSEINFO_LIST_AUTO =  DEFAULTPREFIX + "CourseListByAuto";
	/**
	 * Differs from GET_COURSEINFO_LIST_AUTO only by the "Index" suffix, so the two go to separate
	 * operations. Neither ends in "?", so a caller that adds a query string must supply the "?"
	 * itself.
	 */
	public static final String GET_COURSE_LIST_AUTO =  DEFAULTPREFIX + "CourseListByAutoIndex";
	/**获取文章信息列表*/
	public static final String GET_ARTICLE_LIST =  DEFAULTPREFIX + "GetArticleInfoList?";
	/**获取文章详情*/
	public static final String GET_ARTICLEDETAIL =  DEFAULTPREFIX + "GetArticleDetail?id=";
	/**获取培训班信息列表*/
	public static final String GET_TRAIN_CLASS =  DEFAULTPREFIX + "GetTrainingClass?";
	/**
	 * Ends with "?", so parameters are appended directly, for example DEFAULTPREFIX +
	 * "GetUserSkill?" + "userId=5".
	 */
	public static final String GET_USER_SKILL =  DEFAULTPREFIX + "GetUserSkill?";
	/**获取书籍章节列表*/
	public static final String GET_BOOK_CHAPTER =  DEFAULTPREFIX + "GetBookChapterInfoList?";
	/**获取通知信息列表*/
	public static final String GET_NOTICE_LIST =  DEFAULTPREFIX + "GetNoticeInfoList?";
	/**获取知识考试列表*/
	public static final String GET_KNOWLEDGE_EXAM_LIST =  DEFAULTPREFIX + "GetKnowledgeExamList?";
	/**获取培训议题讨论列表*/
	public static final String TRAIN_TOP_DISCUSSlIST = DEFAULTPREFIX+"TrainingTopicDiscussList?";
	/**获取知识考试复习*/
	public static final String Get_Knowledge_Exam_Review =  DEFAULTPREFIX + "GetKnowledgeExamReview?";
	/**添加培训议题讨论*/
	public static final String ADD_TRIAN_TOPIC =  DEFAULTPREFIX + "AddTrainingTopicDiscuss?";
	/**获取用户课程信息列表*/
	public static final String GET_USERCOURSEINFO_LIST =  DEFAULTPREFIX + "GetUserCourseInfoList?";
	/**更新用户课程记录*/
	public static final String UpdateUserCourse =  DEFAULTPREFIX + "UpdateUserCourse?";
	/**点赞*/
	public static final String ADD_DISCUSS =  DEFAULTPREFIX + "AddDiscuss?";
	/**获取班级学员签到列表*/
	public static final String GET_PX_SIGN_LIST =  DEFAULTPREFIX + "GetClassUserSignList?";
	/**更新培训考试记录*/
	public static final String UPDATE_USER_TRAIN_EXAM =  DEFAULTPREFIX + "UpdateUserTrainExam";
	/**获取培训类型列表*/
	public static final String TRAIN_TYPE_LIST =  DEFAULTPREFIX + "GetTrainingTypeList?";
	/**获取文章分类*/
	public static final String GetTrainingArticleCategory =  DEFAULTPREFIX + "GetTrainingArticleCategory?";
	/**
	 * 取消用户报名培训班*/
	public static final String UPDATE_TRAINING_STUDENTDOWN =  DEFAULTPREFIX + "UpdateTrainingStudentdown?";
	/**
	 * 添加用户报名培训班（用户在培训页面报名某个培训班）*/
	public static final String UPDATE_TRAINING_STUDENTUP =  DEFAULTPREFIX + "UpdateTrainingStudentup?";
	/**获取历史课程*/
	public static final String GET_HISTORY_COURSE =  DEFAULTPREFIX + "GetHistoryCourse?";
	/**通知详情*/
	public static final String Get_NoticeInfoContent =  DEFAULTPREFIX + "GetNoticeInfoContent?id=";
	/**获取培训班详情*/
	public static final String GET_TRAIN_DETAIL =  DEFAULTPREFIX + "GetTrainingDetail?";
	/**设置用户账号*/
	public static final String SET_USER_ACCOUNT =  DEFAULTPREFIX + "SetUserAccount?";
	/**班级信息*/
	public static final String GET_STUDY_DETAIL =  DEFAULTPREFIX + "ClassInformation?";
	/**消息中心*/
	public static final String GetMessageCenter =  DEFAULTPREFIX + "GetMessageCenter?";
	/**
	 * Follows the common pattern of prefix, operation name and a trailing "?" ready for query
	 * parameters.
	 */
	public static final String GetDegreeList =  DEFAULTPREFIX + "GetDegreeList?";
	/**
	 * Built the same way as the line above, so changing DEFAULTPREFIX moves both endpoints
	 * together.
	 */
	public static final String GetGroupList =  DEFAULTPREFIX + "GetGroupList?";
	/*我的消息读取未读消息条数*/
	public static final String GetMessageUnreadCount =  DEFAULTPREFIX + "GetMessageUnreadCount?";
	/*发送短信*/
	public static final String SendMsg =  DEFAULTPREFIX + "SendMsg?";
	/*直播签到*/
	public static final String LiveSignIn =  DEFAULTPREFIX + "LiveSignIn?";
	/*修改密码*/
	public static final String SetUserPassword =  DEFAULTPREFIX + "SetUserPassword?";
	/*推荐开关*/
	public static final String SetUserIsRecommend =  DEFAULTPREFIX + "SetUserIsRecommend";
	/*照片预览*/
	public static final String PHONE_PREVIEW =  DEFAULTPREFIX + "PhotoPreview";
	/*获取试卷列表*/
	public static final String GET_PAPER_LIST =  DEFAULTPREFIX + "TrainingPaperList?";
	/*培训课程签到*/
	public static final String TrainingCourseSignIn =  DEFAULTPREFIX + "TrainingCourseSignIn?";
	/*培训请假*/
	public static final String TrainingLeaveAdd =  DEFAULTPREFIX + "TrainingLeaveAdd?";
	/*获取评论的类型类*/
	public static final String CommentType =  DEFAULTPREFIX + "CommentType?";
	/*获取评论列表类*/
	public static final String getCourseCommentList =  DEFAULTPREFIX + "getCourseCommentList?";
	/*添加评论*/
	public static final String AddCourseComment =  DEFAULTPREFIX + "AddCourseComment?";
	/*删除评论类*/
	public static final String DelCourseComment =  DEFAULTPREFIX + "DelCourseComment?";

	/**
	 * 上传附件
	 */
	public static final String UPLOAD_ATTACHMENT =  URLHEAD + "/api/mfile/ToLead";
	/**直播列表*/
	public static final String GET_LIVE_LIST =  DEFAULTPREFIX + "LiveList";

	/**提交申请*/
	public static final String KNOWLEDGE_APPLY_CREATE =  DEFAULTPREFIX + "KnowledgeApplyCreate?";
	/**获取标签*/
	public static final String USER_TAG =  DEFAULTPREFIX + "UserTagAll";
	/**修改选中*/
	public static final String USER_TAG_ADD=  DEFAULTPREFIX + "/UserTagAdd";
	/**专题列表*/
	public static final String StudySpecial =  DEFAULTPREFIX + "StudySpecial?";
	/**注册*/
	public static final String REGISTER =  DEFAULTPREFIX + "Register?" ;

	/**获取课程详情*/
	public static final String GetCourseDetail =  DEFAULTPREFIX + "GetCourseDetail?";
	/**获取培训课程详情*/
	public static final String GETTRAININGCOURSEDETAIL =  DEFAULTPREFIX + "GetTrainingCourseDetail?";
	/**文章栏目列表*/
	public static final String Get_ArticleChannelInfo_List =  DEFAULTPREFIX + "GetArticleChannelInfoList?";
	/**班级发布文章*/
	public static final String ClassPublishArticle =  DEFAULTPREFIX + "ClassPublishArticle?";
	/**更新班级文章*/
	public static final String UpdateClassArticle =  DEFAULTPREFIX + "UpdateClassArticle?";
	/**删除班级文章*/
	public static final String DelClassArticle =  DEFAULTPREFIX + "DelClassArticle?";
	/**专区文章详情(属于那个班级创建的数据)*/
	public static final String GetUpdateClassArticle =  DEFAULTPREFIX + "GetUpdateClassArticle?";
	/**获取班级线下课程列表*/
	public static final String GET_OFFLINE_COURSE_LIST =  DEFAULTPREFIX + "GetClassOfflineCourseInfoList";
	/*培训签到*/
	public static final String TRAIN_SIGN_IN =  DEFAULTPREFIX + "TrainingSignIn?";
	/*培训签退*/
	public static final String TRAIN_SIGN_OUT =  DEFAULTPREFIX + "TrainingSignOut?";
	/**SyncUserStudyData 同步用户数据*/
	public static final String SYNCUSERSTUDYDATA =  DEFAULTPREFIX + "SyncUserStudyData?";

	/** 获取学员令牌*/
	public static final String GET_STUDENT_TOKEN =  DEFAULTPREFIX + "GetStudentToken";

	/**讨论区列表*/
	public static final String DISCUSS_LIST =  DEFAULTPREFIX + "DiscussList?";

	/**
	 * Targets the same operation as GetGradeList but has no trailing "?". Appending "a=1" here
	 * would give "GetGradeLista=1", so a caller needs the "?" form or must add one itself.
	 */
	public static final String GET_GRADLE_LIST =  DEFAULTPREFIX + "GetGradeList";
	/**
	 * Used with its lowercase operation name exactly as written. The trailing "?" lets parameters
	 * be appended directly.
	 */
	public static final String GET_LINK =  DEFAULTPREFIX + "getlink?";

	/**获取用户信息*/
	public static final String GetUserInfo =  DEFAULTPREFIX + "GetUserInfo?";
	/**
	 * Holds the same text as LOGIN_OUT below. Because both are compile-time constants, they are
	 * the same interned String, so even a reference comparison between them matches.
	 */
	public static final String LoginOut =  DEFAULTPREFIX + "LoginOut?";

	/**
	 * Kept as a separate field, so editing one of the two logout constants leaves the other
	 * unchanged. The code that uses them then reaches different addresses.
	 */
	public static final String LOGIN_OUT=  DEFAULTPREFIX + "LoginOut?";

	/**版本更新配置文件*/
	public static final String UPDATEURL="https://updates.vendor-books.example:8080/update/hainanganbu/androidupdate_new.ini";

	/**维护升级*/
	public static final String weihuUPDATEURL="https://updates.vendor-books.example:8080/Update/monotouch/hainan/androidAlert.ini";

	/**提交问卷结果*/
	public static final String InsertQuestionNaireResults=  DEFAULTPREFIX + "InsertQuestionNaireResults?";
	/**
	 * Goes to the "GetExam" operation, while GET_EXAM above goes to the questionnaire-questions
	 * operation despite its name. Pick the constant by the operation it holds, not by its field
	 * name.
	 */
	public static final String GET_EXAM_COPY=  DEFAULTPREFIX + "GetExam?";
	/**本地缓存目录*/
	public static final String CACHEDIR  = "/data/data/com.sytanix.hainan/cache/";
	/*获取班级考试列表*/
	public static final String GET_TRAININGEXAM_LIST=  DEFAULTPREFIX + "GetClassExamList?";
	/**推荐课程*/
	public static final String RecommendCourse =  DEFAULTPREFIX + "RecommendCourse?";




}
