/*
 * Holds the app's fixed values: server base addresses, the chat gate host and port, input-check
 * regex patterns, broadcast action strings, request addresses, protocol page addresses and server
 * table names. Nested holder classes group these values, and all of them are static. The uri class
 * exposes both ready-made address strings and static builder methods. Each builder joins HOST (or
 * RESOURCE_MAIN) with a path and raw query values, with no URL encoding, so callers must pass
 * values that are already usable inside an address. HOST and RESOURCE_MAIN can be reassigned:
 * uri's final strings copy their value once, when that nested class is first initialized, while
 * each builder reads HOST again on every call.
 */
package com.fenrevan.finaassistant;

import com.fenrevan.finaassistant.utils.StringUtil;

// 配置各种常量值
public final class ConstantValues {

    /**
     * Base for most request addresses. It ends in a slash, so every path appended in uri starts
     * without one, as in HOST + "api_v2/User/SignIn". Because it is not final, a reassignment
     * changes what the builder methods return. It does not change the uri string constants that
     * were already initialized from the earlier value.
     */
    public static String HOST = "https://www.finance-app.example/";
    /**
     * Second base address. It is used by RESOURCE_UPDATE, getTransfer, errorConfig and the
     * Protocol pages. Like HOST, it is not final, so constants built from it keep whatever value
     * it had when their class was initialized.
     */
    public static String RESOURCE_MAIN = "https://m.finance-app.example/";
    /** 聊天服务器的gate地址（TaskService先向它查询connector地址） */
    public static String CHAT_GATE_HOST = "chat.finance-app.example";
    /**
     * Port that goes with CHAT_GATE_HOST. It is mutable like the hosts, so any reader sees the
     * value most recently assigned.
     */
    public static int CHAT_GATE_PORT = 3014;

    /**
     * Lazily created single instance; it stays null until the first getInstance call. It is the
     * only instance field, and every other value lives in statics, so the instance itself carries
     * no data.
     */
    private static ConstantValues mInstance;

    /**
     * Private so that getInstance is the only way to obtain an instance from outside the class.
     */
    private ConstantValues() {

    }

    /**
     * Returns the shared instance, creating it on first use with double-checked locking on the
     * class object. Repeated calls return the same object once creation has succeeded.
     */
    public static final ConstantValues getInstance() {
        // Fast path: once the instance exists, callers skip the lock entirely.
        if (mInstance == null) {
            synchronized (ConstantValues.class) {
                // Re-checked while holding the lock, so two threads that both passed the outer
                // test do not each create an instance.
                if (mInstance == null) {
                    // If construction throws, the exception is only printed. mInstance then stays
                    // null and this call returns null, and a later call attempts creation again.
                    try {
                        mInstance = new ConstantValues();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return mInstance;
    }

    // 输入校验用的正则表达式
    public static final class Regular {
        // 中文姓名
        public static final String CHINESE_NAME = "^[\\u4e00-\\u9fa5\\.\\\u00b7]{2,30}$";
        // 正整数
        public static final String NUMBER = "^[1-9]\\d*$";
        // 6到18位的数字和字母组合密码
        public static final String PASSWORD = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,18}$";
        // 1到100的百分比
        public static final String PERCENT = "^(100|[1-9][0-9]?)$";
        // 手机号码
        public static final String PHONE_NUMBER = "^1\\d{10}$";
    }

    // 广播使用的Action
    public static final class action {
        /**
         * Broadcast action strings. Every value here is distinct and starts with the package
         * prefix held in PACKAGENAME, so receivers can match on the exact string. The value of
         * this one, like ACTION_UPLOAD_ERROR, contains an extra stop segment, so it must be
         * matched exactly as written rather than built from the upload pattern.
         */
        public static final String ACTION_PAUSE_UPLOAD_STOP = "com.fenrevan.finaassistant.action.stop.pause.upload.stop";
        public static final String ACTION_PAY_CUST = "com.fenrevan.finaassistant.action.pay_customer";
        public static final String ACTION_RECHARGE = "com.fenrevan.finaassistant.action.recharge";
        public static final String ACTION_REFERRAL = "com.fenrevan.finaassistant.action.referral";
        public static final String ACTION_UPLOAD_ADD = "com.fenrevan.finaassistant.action.upload.add";
        public static final String ACTION_UPLOAD_ALLFINISH = "com.fenrevan.finaassistant.action.upload.allfinish";
        public static final String ACTION_UPLOAD_DELETE = "com.fenrevan.finaassistant.action.upload.delete";
        /**
         * The value reads ...action.stop.upload.error, not ...action.upload.error. A receiver that
         * builds the string from the other upload actions' pattern would not match it.
         */
        public static final String ACTION_UPLOAD_ERROR = "com.fenrevan.finaassistant.action.stop.upload.error";
        public static final String ACTION_UPLOAD_FINISH = "com.fenrevan.finaassistant.action.upload.finish";
        public static final String ACTION_UPLOAD_NO_LOGIN = "com.fenrevan.finaassistant.action.upload.nologin";
        public static final String ACTION_UPLOAD_PROGRESS = "com.fenrevan.finaassistant.action.upload.progress";
        public static final String ACTION_UPLOAD_SPEED = "com.fenrevan.finaassistant.action.upload.speed";
        public static final String ACTION_UPLOAD_START = "com.fenrevan.finaassistant.action.upload.start";
        public static final String ACTION_UPLOAD_STOP = "com.fenrevan.finaassistant.action.upload.stop";
        public static final String ACTION_UPLOAD_UPDATE = "com.fenrevan.finaassistant.action.upload.update";
        public static final String APPLYLIST = "com.fenrevan.finaassistant.apply.list";
        public static final String APPLY_UPLDATE = "com.fenrevan.finaassistant.apply.update";
        public static final String ARCHIVES_COMPANY_BASIC_UPDATE = "com.fenrevan.finaassistant.archives.companybasic.update";
        public static final String BURSE_LMRECEIVER_UPDATE_DATA = "com.fenrevan.finaassistant.action.burse.lmreceiver.update.data";
        public static final String BURSE_LMSENT_UPDATE_DATA = "com.fenrevan.finaassistant.action.burse.lmsent.update.data";
        public static final String BURSE_UPDATE_MAIN = "com.fenrevan.finaassistant.action.burse.update.main";
        public static final String EXIT = "com.fenrevan.finaassistant.exit";
        public static final String HOME = "com.fenrevan.finaassistant.home";
        public static final String LOCATION = "com.fenrevan.finaassistant.action.location";
        /**
         * The package prefix itself, which every other action string in this class begins with.
         */
        public static final String PACKAGENAME = "com.fenrevan.finaassistant";
        public static final String SETUSERPICTURE = "com.fenrevan.finaassistant.set.headimage";
        public static final String UPDATE_ATTACHMENT_DELETE = "com.fenrevan.finaassistant.update.attachment.delete";
        /**
         * Last action string. Action strings are compared as whole values, so two entries sharing
         * a prefix, such as the upload ones, never collide.
         */
        public static final String WAKE_UP = "com.fenrevan.finaassistant.action.wake.up";
    }

    // 用于配置网络请求的资源信息
    public final static class uri {

        // 更新地址
        public static String RESOURCE_UPDATE = RESOURCE_MAIN + "AppLocal/UpdateCustomerApp?ticks=";
        // 错误信息配置文件
        public static String ERROR_CONFIG = "/AppOnline/ErrorConfig.js";
        // 打开其他电脑登陆
        public static final String QRCODELOGIN = HOST + "api_v2/User/SetQrCodeScanned";
        // 登陆第二个接口，获取登陆的用户信息
        public static final String ONLOGIN2 = HOST + "api_v2/Customer/AppLogin";
        // 登陆第一从接口，只是验证密码
        public static final String ONLOGIN = HOST + "api_v2/Customer/Login";
        // 获取聚多多是否更新
        public static final String RYUPDATEAPP = HOST + "api_v2/AppVersion/AndroidJinDuoDuo";
        // 用于获取校验文字的正则表达式
        public static final String RYJS = HOST + "Content2/scripts/CommonRegExpForMobile.js";
        // 用于获取省市县的结果
        public static final String RYPCC = HOST + "Content2/scripts/ProvinceCityCounty.js";
        // 用于获取行业信息
        public static final String RYVOCATION = HOST + "CommonData/SelectVocationData";
        /**
         * Points at a static script file under content2/scripts. RYVOCATION, by contrast, calls
         * the CommonData endpoint.
         */
        public static final String FISRT_RYVOCATION = HOST + "content2/scripts/AverageIndustryProfit.js";
        // 图片的小图标
        public static final String SHALLICON = HOST + "Content/images/assistant.jpg";

        // 查询缴费的链接列表
        public static final String PAY_ITEM = HOST + "api_v2/CustomerFeeRecord/SelectPayItems";
        // 获取缴费的配置信息
        public static final String PAY_SELECT = HOST + "api_v2/CustomerFeeConfig/Select";
        // 查询缴费价格
        public static final String PAY_PRICE = HOST + "api_v2/CustomerFeeRecord/SelectPrice";
        // 创建预缴费订单
        public static final String PAY_YJ = HOST + "api_v2/CustomerFeeRecord/Create";
        // 查询缴费记录
        public static final String PAY_HISTORY = HOST + "api_v2/CustomerFeeRecord/Select";
        // 查询服务协议是否已上传成功
        public static final String UPLOAD_PROTO = HOST + "api_v2/CustomerContact/IsProtocolUploaded";
        ////////////////////////////////////////////以下是新的接口地址
        // 通过手机号查询提交件获取客户信息
        public static final String CUSTOMER_FROM_PHONE = HOST + "api_v2/Customer/GetByPhoneNumber";
        // 判断是否免费额度授信
        public static final String CHECKINVER = HOST + "api_v2/ValidationTool/IsInFreeLimited";
        // 获取资料模板
        public static final String ARCHIVESGALLERY = HOST + "api_v2/ConfigFundProductApplicationAttachment/Select";
        // 首页介绍页面
        public static final String HTML_INDEX_TAB1 = HOST + "AppInternalPage/aboutrongyu.html";
        // 如何获知推荐码 首页介绍页面
        public static final String HTML_INDEX_TAB2 = HOST + "AppInternalPage/aboutrongyu-zs.html";
        // 首页在导航界面中获取如何获得推荐码
        public static final String FUNCTIONAL = HOST + "AppInternalPage/newfeature-a.html";
        // 用于获取征信报告显示版本
        public static final String CREDIT_ADVISORY_NUMBER = HOST + "api_v2/Customer/Self/OwnerPerson?CustomerPersonInfoId=";
        // 修改客户姓名
        public static final String MODIFY_NAME = HOST + "api_v2/Customer/ChangeCustomerName/";
        // 某一用户上传附件
        public static final String UPLOAD_FILE = HOST + "api_v2/CreditApplicationAttachment/UploadFile";
        // 某一用户上传附件后保存附件信息
        public static final String UPLOAD_PARAMS = HOST + "api_v2/CreditApplicationAttachment/";
        // 资料上传，获取资料类型
        public static final String PRODUCTTYPE = HOST + "api_v2/FundProduct/GetAllCandidateProductTypesForAppUser";
        // 添加借款人，获取借款人职业
        public static final String BORROWMANOCCUPATION = HOST + "api_v2/CommonOccupation";
        // 获取历史借款人信息
        public static final String GETHISTORYBORROWMAN = HOST + "api_v2/CreditApplicationExt/CreditBorrowGuarantMen/history/";
        // 获取最新的授权协议的数据
        public static final String AUTHORIZA_CONTENT = HOST + "api_v2/CreditElectronicFileVersion/latested";
        // 根据授权协议版本的id获取协议
        public static final String AUTHORIZA_CONTENT_BYVERSIONID = HOST + "api_v2/CreditElectronicFileVersion/get/";
        // 获取到银行列表
        public static final String ASSETSBANK = HOST + "CommonData/SelectBank";
        // 获取问卷调查的类型和源头信息接口
        public static final String QUESTIONNAIRE_PRODUCT_LIST = HOST + "api_v2/FundProJiMuQuestionnaire/GetQuestionnaireProductList";
        // 获取问卷调查记录
        public static final String getQuestionnaireRecordList = HOST + "api_v2/FundProJiMuQuestionnaireV3/FundProductQuestUserRecord";
        // 保留问卷调查
        public static final String QUESITIONNAIRE_SAVE = HOST + "api_v2/FundProJiMuQuestionnaire/SaveQuestionnaire";
        // 更新，删除，查询所有资料附件的接口前缀
        public static final String ARCHIVES_ATTACHMENT = HOST + "api_v2/CreditApplicationAttachment";
        // 修改用户密码
        public static final String CHANGE_PASSWORD = HOST + "api_v2/Customer/Self/do/ChangePassword";
        // 获取用户信息
        public static final String CURRENT_ACCOUNT = HOST + "api_v2/Customer/Self/CustomerPersonInfo";
        // 查询所有授信申请
        public static final String CREDIT_APPLY_LIST = HOST + "api_v2/CreditApplication/AppCustomer";
        // 产品详情
        public static final String PRODUCT_DETIAL = HOST + "api_v2/FundProduct/Public/";
        // 查询用户所申请的公司信息
        public static final String CUSTOMERCOMPANYINFO = HOST + "api_v2/Customer/Self/CustomerCompanyInfo/NameIds";
        // 创建公司并且完善资料
        public static final String CREATECOMPANY = HOST + "api_v2/CreditApplicationExt/app/CreditCompanyInfo";
        // 授信申请
        public static final String CREDITAPPLICATION_CREATE = HOST + "api_v2/CreditApplication/CreateForCustomer";
        // 获取用户头像
        public static final String USERCURRENTAVATAR = HOST + "api_v2/UserAvatar/GetUserCurrentAvatar";
        // 上传用户头像
        public static final String ADDUSERAVATAR = HOST + "api_v2/UserAvatar/AddUserAvatar";
        // 使用指定头像
        public static final String USEHISTORYAVATAR = HOST + "api_v2/UserAvatar/SetCurrentAvatar/";
        // 获取用户头像历史
        public static final String GETUSERAVATARLIST = HOST + "api_v2/UserAvatar/GetUserAvatarList";
        // 删除选中的头像（可批量删除）
        public static final String DELETEUSERAVATARS = HOST + "api_v2/UserAvatar/DeleteUserAvatars";
        //签到统计
        public static final String SignIn = HOST + "api_v2/User/SignIn";
        //个人签到统计
        public static final String GetCustomerSignIn = HOST + "api_v2/User/CustomerSigns";
        //设置个人代办按时间提醒
        public static final String SignInSet = HOST + "api_v2/User/SignSetting";
        // 资料上传滑块
        public static final String PRODUCTINFO = HOST + "api_v2/ConfigFundProductApplicationAttachment/SelectByFundProductId/";
        // 产品上传界面，产品介绍内容
        public static final String PRODUCT_ATTACHMENT = HOST + "api_v2/FundProduct/AttachTemplate/";
        // 添加产品的点赞数
        public static final String PRODUCT_PRAISE = HOST + "API/FundProduct2/AddPraise/";
        // 获取每一项资料需要提交的样例
        public static final String GETMATERIALEXAMPLE = HOST + "api_v2/FundProduct/GetFundProductAttachmentSampleImageForApp/";
        // 查询通讯录结果集
        public static final String PHONEBOOKROCORD = HOST + "api_v2/CreditPhoneBookSyncLog/Customer?customerPersonInfoId=";
        // 查询通讯录
        public static final String PHONEBOOK = HOST + "api_v2/CreditPhoneBookInfo/GetCreditPhoneBookInfoes?SynLogId=";
        // 展示一些案例的WebView的网址
        public static final String WV_EASY_STEP = HOST + "AppInternalPage/web-help/help.html";
        /**
         * Second help page for the WebView, in the same web-help folder as WV_EASY_STEP.
         */
        public static final String WV_EASY_STEP2 = HOST + "AppInternalPage/web-help/help2.html";
        // 获取活动状态和中奖状态API
        public static final String ACTIVITY_RESULT = HOST + "api_v2/SalesPromotion/Result/Mine";
        // 摇一摇和帮好友加速的api
        public static final String ACTIVITY_SHAKE = HOST + "api_v2/SalesPromotion/JoinIn/PingAn";
        // 上传服务证明照片
        public static final String SERVICE_PHOTO = HOST + "api_v2/CreditApplicationAttachment";
        // 删除某一张上传的图片
        public static final String DELETEMETL = HOST + "api_v2/CreditApplicationAttachment/Delete";
        //删除合同附件送的照片中的某一张
        public static final String DELETECONTRACT = HOST + "api_v2/CreditApplicationAttachment/DeleteSignInfoAttachment?creditApplicationAttachmentIds=";
        // 删除某一组的资料
        public static final String DELETEMETLS = HOST + "api_v2/CreditApplicationAttachment/DeleteMulti?creditApplicationAttachmentIds=";
        // 修改手机号码的接口
        public static final String RESETPHONE = HOST + "api_v2/User/ResetPhoneNo?newPhoneNo=";
        // 验证原手机号码，获取验证码
        public static final String GETVERIFYCODE = HOST + "api_v2/User/GetVerifyCode?phoneNo=";
        // 注册时候,修改手机号码获取验证码
        public static final String GetSmsVerification = HOST + "api_v2/Customer/SmsVerification?phoneNo=";
        // 验证获取的验证码是否正确
        public static final String VERIFYVERIFYCODE = HOST + "api_v2/User/VerifyVerifyCode?phoneNo=";
        // 根据手机号码重置密码
        public static final String RESETPASSWORD = HOST + "api_v2/User/ResetPassword?phoneNo=";
        // 成功登陆后通过原密码登陆
        public static final String NEWPASSWORD = HOST + "api_v2/Customer/Self/do/ChangePassword";
        // 验证原密码是否有效的接口
        public static final String VERIFYPASSWORD = HOST + "api_v2/User/VerifyPassword?password=";
        // 获取验证码接口
        public static final String VERIFYPHONECODE = HOST + "api_v2/User/GetResetPhoneNoVerifyCode?newPhoneNo=";

        // 获取热门产品
        public static final String PRODUCT_HOT = HOST + "api_v2/FundProduct/Customer/HotProducts?productType=";
        // 获取所有产品
        public static final String PRODUCT_ALL = HOST + "api_v2/FundProduct/Customer/AllProducts?productType=";
        // 用于鉴别是否有签约推荐人
        public static final String CUSTOMERFUNDPRODUCT = HOST + "api_v2/FundProduct/CustomerCanApplyConsumeFundProduct";
        // 保存企业资料中的企业客户信息
        public static final String ARCHIVES_SAVE_COMPANYCUSTOMER = HOST + "api_v2/Customer/CustomerCompanyCustomerInfo?creditApplicationId=";
        // 保存企业信息中的企业签约信息
        public static final String ARCHIVES_SAVE_COMPANYSIGNING = HOST + "api_v2/Customer/CustomerCompanySigningInfo?creditApplicationId=";
        // 保存企业信息中的企业资质认证信息
        public static final String ARCHIVES_SAVE_COMPANYQUALIFICATION = HOST + "api_v2/Customer/CustomerCompanyQualificationsInfo?creditApplicationId=";
        // 删除单个资料的前缀
        public static final String DELETE_ARCHIVRES = HOST + "api_v2/CreditApplicationAttachment/Delete?creditApplicationAttachmentId=";
        // 获取用户信息
        public static final String GETCURRENTUSER = HOST + "MemberAppAPI/CusPerson/Get";
        // 首页分享
        public static final String RONGYU_ASSISTANT_URLAPPDOWNLOAD = HOST + "AppInternalPage/Share/share.htm";
        // 首页二维码扫描结果
        public static final String RONGYU_URLAPPDOWNLOAD = HOST + "AppInternalPage/customerShare/index.html";
        // 获取可服务基金公司和TA
        public static final String FUND_PRODUCT = HOST + "APINonLogin/FinaceProduct/List";
        // 获取审批记录
        public static final String CREDIT_APPROVE_RECORD = HOST + "api_v2/CreditApplication/self/do/ApproveRecord";
        // 材料上传
        public static final String MATERIAL_UPLOAD = HOST + "API/CreditApplicationAttachment/SaveV2";
        // 上传资料
        public static final String InfoCheckResult = HOST + "MemberAPI/CreditRequest/ValidateInfomation";
        //从柜台注册的用户申请成为合作伙伴
        public static final String BELONGPARTNER = HOST + "api_v2/User/Register/CusToFundPartner";
        // 获取广告
        public static final String GET_ADVERTISEMENT = HOST + "api_v2/User/Banners";
        // 获取续贷列表
        public static final String GETRENEWSLOANSLIST = HOST + "api_v2/CreditApplicationRenewLoan";
        // 获取续贷信息
        public static final String GETRENEWSLOANSINFO = HOST + "api_v2/CreditApplicationRenewLoan/";
        // 抵押上传
        public static final String UPLOAD_MORTGAGE_PARAMS = HOST + "api_v2/CreditApplicationAttachment/Mortgage";
        // 删除车抵押上传照片链接最后面带着照片类别名称
        public static final String DELETEMORTGAGEPHOTO = HOST + "api_v2/CreditApplicationAttachment/Mortgage/Delete";
        // 删除最后面带着抵押、担保人用户的id
        public static final String DELETE_MORTGAGE = HOST + "api_v2/CreditApplicationAttachment/Mortgage";
        // 判断申请时候是否含有抵押信息
        public static final String APPLYHAVEMORTGAGE = HOST + "api_v2/FundProduct/GetFundProductConfigForCreateCreditApplication?fundProductId=";
        // 获取补件列表
        public static final String GETPATCHUPLOAD = HOST + "api_v2/CreditApplicationAttachmentReattach?noticeId=";
        // 删除补件列表
        public static final String DELETEPATCHUPLOAD = HOST + "api_v2/CreditApplicationAttachmentReattach/Delete";
        // 提交补件
        public static final String COMMITPATCHUPLOAD = HOST + "api_v2/CreditApplicationAttachmentReattach/Submit/";
        // 获取资料类型
        public static final String FUNDPRODUCTTYPES = HOST + "api_v2/app/FundProduct/ByCustomer/Types?customerPersonInfoId=";
        /**
         * 获取某一申请的详情
         */
        public static final String GETAPPLYDETAILINFO = HOST + "api_v2/app/CreditApplication/";
        /**
         * 上传补件申请
         */
        public static final String UPLOADPATCHPARAM = HOST + "api_v2/CreditApplicationAttachmentReattach?fileName=";
        /**
         * 为了申请时判断是否含有流水要求
         */
        public static final String CREDITREQUIREMENTDATA = HOST + "api_v2/app/Customer/CreditRequirementData?customerPersonInfoId=";
        // 次版征信接口
        public static final String GETCREDITCOREDATA = HOST + "api_v2/Customer/GetCreditRongCatForCustomerPeron/";
        /**
         * Save address for the person core data read through GETCREDITCOREDATA. It has no id in
         * the path, whereas the read prefix expects the caller to append one.
         */
        public static final String SAVECREDITCOREDATA = HOST + "api_v2/app/Customer/CreditCoreData";
        /**
         * Company counterpart of the person core data. The fetch and save addresses on this line
         * and the next carry no id in the path.
         */
        public static final String GETCREDITENTERPRISECOREDATA = HOST + "api_v2/CreditApplicationExt/GetCustomerCoreCompanyDatas";
        public static final String SAVECREDITENTERPRISECOREDATA = HOST + "api_v2/CreditApplicationExt/SaveCustomerCoreCompanyDatas";
        /**
         * Person info used with the company core data; it is also an id-free address.
         */
        public static final String PERSONINFOOFCOMPANYCOREDATA = HOST + "api_v2/app/Customer/PersonInfoOfCompanyCoreData";
        // 29项房屋抵押及车辆抵押问卷
        public static final String QUESTIONNAIREBASEGET = HOST + "api_v2/FundProJiMuQuestionnaireV3/FundProJiMuQuestionnaireBase/";
        /**
         * Save address for the base questionnaire. The GET form above ends in a slash so callers
         * append a record id, while this one is used as is.
         */
        public static final String QUESTIONNAIREBASESAVE = HOST + "api_v2/FundProJiMuQuestionnaireV3/FundProJiMuQuestionnaireBase/Save";
        // 税务信息
        public static final String QUESTIONNAIRETAXGET = HOST + "api_v2/FundProJiMuQuestionnaireV3/FundProJiMuQuestionnaireTax/";
        /**
         * Save address for the tax part of the questionnaire, paired with QUESTIONNAIRETAXGET,
         * which also ends in a slash for an appended id.
         */
        public static final String QUESTIONNAIRETAXSAVE = HOST + "api_v2/FundProJiMuQuestionnaireV3/FundProJiMuQuestionnaireTax/Save";
        // 毕业资料上传，和抵押，担保不一样
        public static final String PRODUCTATTACHMENT = HOST + "api_v2/FundProduct/AttachmentClass?fundProductId=";
        // 提交失败后，上传资料失败的删除
        public static final String DELETE_ATTACHMENT = HOST + "api_v2/CreditApplicationAttachment/Delete/Class";
        // 上传的各个资料的保存
        public static final String SAVE_ATTACHMENT = HOST + "api_v2/CreditApplicationAttachment/MustChoiceGroup/ConfigType";
        /**
         * Starts a questionnaire. submitQuestionnaire, by contrast, puts the record id into the
         * path.
         */
        public static final String QUESTIONNAIRE_START = HOST + "api_v2/FundProJiMuQuestionnaireV3/StartQuestionnaire";
        // 获取生态圈的列表
        public static final String GETSELECTSERVICE = HOST + "api_v2/app/My/Agent?agentCompanyId=";
        //获取个人信息完善城市信息
        public static final String GETPLACEPERFECT = HOST + "api_v2/app/Customer/WorkAndLivingCity?customerPersonInfoId=";
        //个人信息获取到结果展示后，数据保存
        public static final String SAVEPLACEPERFECT = HOST + "api_v2/app/Customer/WorkAndLivingCity";
        //个人钱包信息
        public static final String MY_BURSE = HOST + "api_v2/Wallet";
        //钱包包记录
        public static final String BURSE_DETAILS = HOST + "api_v2/Wallet/Details";
        //查询抢到的红包记录
        public static final String BURSE_RED_GOT = HOST + "api_v2/LuckyMoney/MyGot";
        //我已抢到的金额合计
        public static final String BURSE_RED_GOTSUM = HOST + "api_v2/LuckyMoney/MyGotSum";
        //我已发送的金额合计
        public static final String BURSE_RED_SENTSUM = HOST + "api_v2/LuckyMoney/MySentSum";
        //我的得奖信息
        public static final String BURSE_WINING_LIST = HOST + "api_v2/LuckyMoney/Wining";
        //获取排行榜
        public static final String BURSE_TOP_LIST = HOST + "api_v2/LuckyMoney/Ranking";
        //查询已发出的红包记录
        public static final String BURSE_RED_SENT = HOST + "api_v2/LuckyMoney/MySent";
        //查询红包列表
        public static final String BURSE_PACK = HOST + "api_v2/LuckyMoney/Pack";
        //抢红包
        public static final String BURSE_OPENLM = HOST + "api_v2/LuckyMoney/Snatch/";
        //获取红包的详情
        public static final String BURSE_LMDETAILS = HOST + "api_v2/LuckyMoney/Result/";
        //确定红包的接收好友
        public static final String BURSE_SURE_USER = HOST + "api_v2/LuckyMoney/ChooseReceivers/";
        //根据手机号搜索好友
        public static final String BURSE_ADD_USER = HOST + "api_v2/Person/SearchFriend?phone=";
        //查询自己的好友列表
        public static final String BURSE_USER_LIST = HOST + "api_v2/Person/MyFriends";
        //发送红包
        public static final String BURSE_SEND = HOST + "api_v2/Person/MyFriends";
        //提现
        public static final String DRAW_CASH = HOST + "api_v2/Wallet/DrawCashApplication";
        // 提现留言
        public static final String SEND_REMARK_REQUEST = HOST + "api_v2/Wallet/DrawCashComment";
        //规定时间内提现申请记录
        public static final String DRAWALCASHRECORD = HOST + "api_v2/Wallet/MyWalletDrawCashApplication";
        //顾客直接注册接口（可判断是否推荐人）
        public static final String achieveRegister = HOST + "api_v2/User/Register/RegisterCustomerBySelf";
        //获取广告新
        public static final String GET_ADVERTISEMENT_NEW = HOST + "api_v2/app/User/Advertisement";

        // 验证我的身份
        public static final String VALIDATIONMYIDENTITY = HOST + "api_v2/ValidationTool/IDCard/Customer";
        // 身份验证
        public static final String VALIDATIONIDCARD = HOST + "api_v2/ValidationTool/IDCard";
        // 人脸识别验证
        public static final String VALIDATIONFACE = HOST + "api_v2/ValidationTool/Face";
        // 手机实名认证查询
        public static final String VALIDATIONMOBILE = HOST + "api_v2/ValidationTool/MobileRealName";
        //获取承诺函
        public static final String COMMITMENTlETTERLIST = HOST + "api_v2/Customer/FinaServiceCommitment/My";
        //承诺函上传
        public static final String COMMITMENTlETTERUPLOAD = HOST + "api_v2/Customer/FinaServiceCommitment?filename=";
        //生态圈点击我的朋友数量详情
        public static final String MYRECOMMENDATION = HOST + "api_v2/app/Customer/MyRecommendation";
        //二维码分享接口
        public static final String QRCODE = HOST + "api_v2/User/Register/Recommend/%s";
        /**
         * One of the few addresses not under api_v2; it is HOST followed directly by
         * User/OnLogout.
         */
        public static final String ONLOGOUT = HOST + "User/OnLogout";

        /**
         * 获取某一页面详情
         *
         * @return 请求的URL
         */
        public static final String getArchivesPersonalUri(String id, boolean isCustomer, String tableName) {
            // 基本详情，联系人，通讯录，房产信息，多资产信息，居住情况，家庭成员,车抵押信息
            String url = HOST +
                    "api_v2/CreditApplicationExt/" + id + "/" + tableName + "?isCustomer=" + isCustomer;
            // Example: id "12", isCustomer true, tableName "CreditLinkman" gives HOST +
            // "api_v2/CreditApplicationExt/12/CreditLinkman?isCustomer=true". The Archives class
            // holds table names in this form. A null id or table becomes the text "null" through
            // string concatenation.
            return url;
        }

        /**
         * 获取某一企业信息的详情
         *
         * @return 请求的URL
         */
        public static final String getArchivesCompanyUri(
                String id, boolean isCustomer, String tableName, String companyId, String httpMethod) {

            //企业基本资料，企业财务资料，分支机构，车辆抵押信息
            String temp = HOST + "api_v2/CreditApplicationExt/" + id + "/" + tableName
                    + "?isCustomer=" + isCustomer;

            // 只有客户身份的GET请求才需要加公司id
            if (isCustomer && "GET".equals(httpMethod)) {
                // Example: id "7", isCustomer true, table CreditCompanyInfo, companyId "3" and
                // httpMethod "GET" end in ?isCustomer=true&customerCompanyInfoId=3. With "POST",
                // or with isCustomer false, the company id is left out. The method check uses
                // equals, so "get" in lower case does not add the id.
                temp += "&customerCompanyInfoId=" + companyId;
            }

            return temp;
        }

        /**
         * 获取需要展示的界面和内容
         */
        public static final String getConfigurationTemplate(String creditApplicationId, String tableName) {
            // Example: id "5" with TABLENAME_PERSONAL_BASIC gives
            // ...GetConfigForEdit?CreditApplicationId=5&TableName=CreditPersonInfo.
            // getAptitudeInfo returns this same address with the table fixed to
            // CreditCompanyQualificationsInfo.
            String url = HOST + "api_v2/CreditApplicationTemplate/GetConfigForEdit?CreditApplicationId="
                    + creditApplicationId + "&TableName=" + tableName;
            return url;
        }

        /**
         * 删除个人资料中的联系人信息
         */
        public static final String deleteArchivesPersonalContact(String id, boolean isCustomer, String CustomerLinkmanId) {
            // Example: id "9", isCustomer true, contact "4" gives HOST +
            // "api_v2/CreditApplicationExt/9/CreditLinkman/Delete?isCustomer=true&CustomerLinkmanId=4".
            String url = HOST
                    + "api_v2/CreditApplicationExt/" + id + "/CreditLinkman/Delete?isCustomer=" + isCustomer
                    + "&CustomerLinkmanId=" + CustomerLinkmanId;
            return url;
        }

        /**
         * 删除企业信息中的的资质认证信息
         */
        public static final String deleteCompanyQualification(String id, boolean isCustomer, String qualificationsInfoId) {
            // Same shape as the contact delete, with the table segment
            // CreditCompanyQualificationsInfo and the query key
            // CustomerCompanyQualificationsInfoId.
            String url = HOST
                    + "api_v2/CreditApplicationExt/" + id + "/CreditCompanyQualificationsInfo/Delete?isCustomer="
                    + isCustomer + "&CustomerCompanyQualificationsInfoId=" + qualificationsInfoId;
            return url;
        }

        /**
         * 删除企业信息中会员费请求的url
         */
        public static final String deleteCustomerMemberFee(String id,boolean isCustomer,String memberFeeId){
            // Same shape again, with the CreditCompanyMemberFee segment and the
            // CustomerCompanyMemberFeeId query key, placed after isCustomer.
            String url = HOST + "api_v2/CreditApplicationExt/" + id + "/CreditCompanyMemberFee/Delete?isCustomer="
                    + isCustomer + "&CustomerCompanyMemberFeeId=" + memberFeeId;
            return url;
        }

        /**
         * 获取资料的集合
         *
         * @return 超链接获取资料列表
         */
        public static final String getApplyMaterialLists(String creditApplicationId) {
            // Lists attachment types per application. For example, "8" gives HOST +
            // "api_v2/CreditApplicationAttachment/8/Types"; getMaterialList builds the Types2
            // variant of the same path.
            return HOST + "api_v2/CreditApplicationAttachment/"
                    + creditApplicationId + "/Types";
        }

        /**
         * 获取用户申请企业的情况
         *
         * @return 获取企业的超链接
         */
        public static final String getCompanyLists(String CustomerPersonInfoId) {
            // Person-scoped form of CUSTOMERCOMPANYINFO. That constant reads the NameIds list
            // under Customer/Self with no id, while this method puts the given person id in the
            // path.
            return HOST + "api_v2/Customer/" + CustomerPersonInfoId
                    + "/CustomerCompanyInfo/NameIds";
        }

        /**
         * 获取用户已完善信息的数量
         */
        public static String getApplyInfoIntegrity(String CreditApplicationId, boolean isCustomer,
                                                   String customerCompanyInfoId) {
            // The query key here is capitalized as CustomerCompanyInfoId. getArchivesCompanyUri
            // and getArchivesCompanyPaymentTaxUri send customerCompanyInfoId instead, so the two
            // forms must not be merged without checking the server.
            return HOST + "api_v2/CreditApplicationExt/" + CreditApplicationId + "/InputIntegrity"
                    + "?isCustomer=" + isCustomer + "&CustomerCompanyInfoId=" + customerCompanyInfoId;
        }

        /**
         * Returns the CreditSteps address of one fund product. For example, "42" gives HOST +
         * "api_v2/FundProduct/42/CreditSteps".
         */
        public static final String getApplyQuota(String productId) {
            return HOST + "api_v2/FundProduct/" + productId + "/CreditSteps";
        }

        /**
         * 获取个人的信息
         *
         * @param CustomerPersonInfoId 传递个人的personId
         * @return 传递数据Json，超链接
         */
        public static final String getCoreData(String CustomerPersonInfoId) {
            // The person id takes the path position that the other CreditApplicationExt builders
            // use for an application id, followed by CustomerCoreDatas.
            return HOST + "api_v2/CreditApplicationExt/" + CustomerPersonInfoId
                    + "/CustomerCoreDatas";
        }

        public static final String getFirstCoreData(String CustomerPersonInfoId) {
            // Extends the Customer path used by GETCREDITCOREDATA with the FillInfo variant of the
            // segment, then the person id.
            return HOST + "api_v2/Customer/GetCreditRongCatForCustomerPeronFillInfo/" +
                    CustomerPersonInfoId;
        }

        /**
         * The application id sits after the CreditBorrowGuarantMan segment and before /delete. For
         * example, id "2", man "6", isCustomer false gives
         * .../CreditBorrowGuarantMan/2/delete?CreditBorrowGuarantManId=6&isCustomer=false.
         */
        public static final String getBorrowManDeleteUri(
                String id, String borrowGuarantManId, boolean isCustomer) {
            String uri = HOST + "api_v2/CreditApplicationExt/CreditBorrowGuarantMan/"
                    + id + "/delete?CreditBorrowGuarantManId=" + borrowGuarantManId
                    + "&isCustomer=" + isCustomer;
            return uri;
        }

        /**
         * Save address for a borrower or guarantor; the returned address carries only the
         * isCustomer query.
         */
        public static final String getArchivesSavePersonalBorrowManUri(String id, boolean isCustomer) {
            // 保存借款人
            return HOST + "api_v2/CreditApplicationExt/CreditBorrowGuarantMan/save?isCustomer=" +
                    isCustomer;
        }

        /**
         * 查找指定申请下的借款人数据
         *
         * @param id         申请编号
         * @param isCustomer 是否客户的身份
         */
        public static final String getArchivesPersonalBorrowManUri(String id, boolean isCustomer) {
            // Reads use the plural CreditBorrowGuarantMen segment with the application id in the
            // path. Save and delete use the singular CreditBorrowGuarantMan.
            return HOST + "api_v2/CreditApplicationExt/CreditBorrowGuarantMen/" + id + "?isCustomer=" + isCustomer;
        }

        // -------------------------------以下是获取房产Url--------------------------

        /**
         * 房产信息获取的地址
         */
        public static final String getHouseOwerInfo(String id, boolean isCustomer) {
            // Produces the same address as getArchivesPersonalUri(id, isCustomer,
            // TABLENAME_COMPANY_HOUSINGOWERINFO).
            String uri = HOST + "api_v2/CreditApplicationExt/" + id + "/CreditHousingOwerInfo?isCustomer=" +
                    isCustomer;
            return uri;
        }

        /**
         * 删除房产证一条信息，传递的参数CreditHousingOwerInfoId
         */
        public static final String getDeleteOwer(String applicationId, String owerId) {
            // Both ids go into the path and there is no isCustomer flag. For example, "3" and "11"
            // give .../CreditApplicationExt/3/RemoveCreditHousingOwerInfo/11.
            return HOST + "api_v2/CreditApplicationExt/" + applicationId + "/RemoveCreditHousingOwerInfo/" + owerId;
        }

        // -------------------------以下是报税情况Uri------------------------

        /**
         * 报税情况保存的Url
         *
         * @param creditApplicationId   申请编号
         * @param isCustomer            是否客户的身份
         * @param customerCompanyInfoId 公司编号
         */
        public static final String getArchivesCompanyPaymentTaxUri(
                String creditApplicationId, boolean isCustomer, String customerCompanyInfoId) {
            // The path matches getArchivesPersonalUri with the CreditCompanyTaxInfo table. Unlike
            // getArchivesCompanyUri, the company id is appended whatever the value of isCustomer.
            return HOST + "api_v2/CreditApplicationExt/" + creditApplicationId
                    + "/CreditCompanyTaxInfo?isCustomer="
                    + isCustomer + "&customerCompanyInfoId=" + customerCompanyInfoId;
        }

        /**
         * 删除报税资料的Url
         *
         * @param creditApplicationId 申请编号
         * @param creditCompanyTaxInfoId 报税资料编号
         * @param isCustomer        是否客户的身份
         * @return 请求的删除的URL
         */
        public static final String deleteArchivesCompanyPaymentTaxUri(
                String creditApplicationId, String creditCompanyTaxInfoId, boolean isCustomer) {
            // The tax record id comes first in the query, then isCustomer, after a literal
            // /Delete? segment.
            return HOST + "api_v2/CreditApplicationExt/" + creditApplicationId + "/CreditCompanyTaxInfo/Delete?"
                    + "creditCompanyTaxInfoId=" + creditCompanyTaxInfoId + "&isCustomer=" + isCustomer;
        }

        /**
         * 根据经度和纬度获取位置信息
         */
        public static final String QQ_API(String latitude, String longitude) {
            // Parameters arrive latitude first, but the query puts lng first. QQ_API("31.2",
            // "121.5") gives ...Location/GEO?lng=121.5&lat=31.2, so swapping the arguments at a
            // call site swaps the coordinates sent.
            return HOST + "api_v2/Location/GEO?lng="
                    + longitude + "&lat=" + latitude;
        }

        /**
         * Checks whether a person may start an application for a product; both ids are sent in the
         * query, person first.
         */
        public static String CANCREATEAPPLY(String CustomerPersonInfoId, String FundProductId) {
            return HOST + "api_v2/CreditApplication/CheckCanCreate?CustomerPersonInfoId="
                    + CustomerPersonInfoId + "&FundProductId=" + FundProductId;
        }

        /**
         * Contract photo address for one application, under the SignInfoContractPhotos segment.
         */
        public static final String getSignContractAttachemnt(String applicationId) {
            return HOST + "api_v2/CreditApplicationExt/" + applicationId
                    + "/SignInfoContractPhotos";
        }

        /**
         * Returns the same address as SaveBaseInfo.
         */
        public static final String getSignBaseInfoList(String creditApplicationId) {
            return HOST + "api_v2/CreditApplicationExt/" + creditApplicationId
                    + "/SignInfoBasic";
        }

        /**
         * Sign photo address; compare getSignContractAttachemnt, which uses SignInfoContractPhotos
         * for the contract photos.
         */
        public static final String getSignPhotoInfo(String creditApplicationId) {
            return HOST + "api_v2/CreditApplicationExt/" + creditApplicationId
                    + "/SignInfoPhotos";
        }

        public static String getChatGroupUserInfo(String groupId) {
            // Members of a chat group; the group id sits in the path before /getMembers.
            String url = HOST + "api_v2/MsgGroupMemberInfo/" + groupId + "/getMembers";
            return url;
        }

        public static final String getCreditResult(String creditApplicationId) {
            // isCustomer is fixed to false here, unlike the builders that take it as a parameter.
            return HOST + "api_v2/CreditApplicationExt/" + creditApplicationId
                    + "/CreditApplicationGeneral"
                    + "?isCustomer=false";
        }

        public static final String cancelApply(String applicationId) {
            // The application id goes in the path, followed by /do/Cancel.
            return HOST + "api_v2/CreditApplication/" + applicationId
                    + "/do/Cancel";
        }

        public static String getSubmitWithNoValidate(String creditapplicationid, String id) {
            // Submits an application, sending the second argument as the versionFileId query
            // value.
            return HOST + "api_v2/CreditApplication/" + creditapplicationid + "/do/Submit?versionFileId=" + id;
        }

        public static final String getRongCatServicePrice() {
            // Takes no arguments; the address is fixed apart from HOST.
            return HOST + "api_v2/CustomerFeeCollection/Price";
        }

        // productType为-1时不带产品类型参数
        public static final String CanAppalyBusiness(String customerCompanyInfoId, String customerPersonInfoId, int productType) {
            // -1 means no product type. For example, (c, p, -1) gives
            // ...CanAppalyBusiness2?customerCompanyInfoId=c&customerPersonInfoId=p, while 2
            // appends &ProductType=2. Any other value, including 0 or other negatives, is sent as
            // it is.
            if (productType != -1) {
                return HOST + "api_v2/FundProduct/CanAppalyBusiness2?customerCompanyInfoId="
                        + customerCompanyInfoId + "&customerPersonInfoId=" + customerPersonInfoId +
                        "&ProductType=" + productType;
            } else {
                return HOST + "api_v2/FundProduct/CanAppalyBusiness2?customerCompanyInfoId="
                        + customerCompanyInfoId + "&customerPersonInfoId=" + customerPersonInfoId;
            }
        }

        /**
         * Report access records for one person, keyed by the customerPersonInfoId query.
         */
        public static final String getAccessRecordsToReport(String customerPersonInfoId) {
            return HOST + "api_v2/CustomerCreditReport/Records?customerPersonInfoId="
                    + customerPersonInfoId;
        }

        public static String getUserInfo(String groupId, String userId) {
            // The userId argument becomes the value of the userIds query exactly as passed.
            return HOST + "api_v2/User/getViewUserPersons?userIds=" + userId;
        }

        public static String SaveContact(String creditApplicationId, boolean isCustomer) {
            // SaveContact and GET_ADDRESS_BOOK return the same address.
            return HOST + "api_v2/CreditApplicationExt/" + creditApplicationId
                    + "/CreditPhoneBookInfo?isCustomer=" + isCustomer;
        }

        public static String GET_ADDRESS_BOOK(String creditApplicationId, boolean isCustomer) {
            // Identical to SaveContact's address for the same arguments.
            return HOST + "api_v2/CreditApplicationExt/" + creditApplicationId
                    + "/CreditPhoneBookInfo?isCustomer=" + isCustomer;
        }

        public static String GET_ADDRESS_BOOK_TIME(String creditApplicationId, boolean isCustomer) {
            // Swaps the last segment for LastCreditPhoneBookSyncLog; the isCustomer query is kept.
            return HOST + "api_v2/CreditApplicationExt/" + creditApplicationId
                    + "/LastCreditPhoneBookSyncLog?isCustomer=" + isCustomer;
        }

        public static final String inputCustomer(String creditApplicationId) {
            // Imports signatories for an application through the SignInfoImportSignatories
            // segment.
            return HOST + "api_v2/CreditApplicationExt/" + creditApplicationId
                    + "/SignInfoImportSignatories";
        }

        /**
         * 保存签约人信息
         *
         * @param creditApplicationId 申请编号
         */
        public static final String saveSignCustomerInfo(String creditApplicationId) {
            // Returns the same address as getSignCustomerList.
            return HOST + "api_v2/CreditApplicationExt/" + creditApplicationId
                    + "/SignInfoSignatories";
        }

        /**
         * 删除签约人信息
         */
        public static final String deleteCustomerInfo(String creditApplicationId, String creditAppContratctSignatoryId) {
            // The signatory id is sent as CreditAppContratctSignatoryId in the query of a
            // RemoveSignInfoSignatory path.
            return HOST + "api_v2/CreditApplicationExt/" + creditApplicationId
                    + "/RemoveSignInfoSignatory?CreditAppContratctSignatoryId=" + creditAppContratctSignatoryId;
        }

        public static final String SaveBaseInfo(String creditApplicationId) {
            // Identical to getSignBaseInfoList for the same application id.
            return HOST + "api_v2/CreditApplicationExt/" + creditApplicationId
                    + "/SignInfoBasic";
        }

        public static final String getCurstomerInfoByApplyId(String creditApplicationId) {
            // Equals getArchivesPersonalBasicUri(creditApplicationId, false).
            return HOST + "api_v2/CreditApplicationExt/" + creditApplicationId
                    + "/CreditPersonInfo?isCustomer=false";
        }

        /**
         * 获取签约人List
         */
        public static final String getSignCustomerList(String creditApplicationId) {
            return HOST + "api_v2/CreditApplicationExt/" + creditApplicationId
                    + "/SignInfoSignatories";
        }

        public static final String GetCreditReportInfo(String customerPersonInfoId) {
            // GetCreditReportInfo and GetCreditReportInfo2 call the same endpoint. This one is
            // keyed by CustomerPersonInfoId, the second by CreditApplicationId.
            return HOST + "api_v2/CustomerCreditReport/GetCreditReportInfo?CustomerPersonInfoId=" + customerPersonInfoId;
        }

        public static final String saveIdCardRegister(String customerPersonId, String idCard) {
            // Both the person id and the ID card number become path segments as given.
            // cancelIdCardRegister builds the identical address.
            return HOST + "api_v2/Customer/UpdateCustomerIdCard/" + customerPersonId + "/" + idCard;
        }

        public static final String GetCreditReportInfo2(String creditApplicationId) {
            // Same endpoint as GetCreditReportInfo, queried by application id instead of person
            // id.
            return HOST + "api_v2/CustomerCreditReport/GetCreditReportInfo?CreditApplicationId=" + creditApplicationId;
        }



        /**
         * Example: ("15", true) gives HOST +
         * "api_v2/CreditApplicationExt/15/CreditPersonInfo?isCustomer=true", the same as
         * getArchivesPersonalUri with TABLENAME_PERSONAL_BASIC.
         */
        public static final String getArchivesPersonalBasicUri(String Id, boolean isCustomer) {
            // 客户详情
            return HOST + "api_v2/CreditApplicationExt/"
                    + Id + "/CreditPersonInfo?isCustomer=" + isCustomer;
        }

        /**
         * 授权协议
         */
        public static String getAuthorizeInfoUrl(String creditApplicationId) {
            // Qualifies HOST with the class name. This reads the same static field as the
            // unqualified HOST used elsewhere.
            String url = ConstantValues.HOST + "api_v2/CreditApplication/AuthorizeInfo/" +
                    creditApplicationId;
            return url;
        }

        public static String getAptitudeInfo(String id) {
            // The same address as getConfigurationTemplate(id, TABLENAME_COMPANY_QUALIFICATIONS).
            String url = ConstantValues.HOST + "api_v2/CreditApplicationTemplate/GetConfigForEdit?CreditApplicationId=" + id + "&TableName=CreditCompanyQualificationsInfo";
            return url;
        }

        public static String getApprovalRecord(String creditapplicationid) {
            // Per-application approval record. CREDIT_APPROVE_RECORD is the self/do form without
            // an id in the path.
            return HOST + "api_v2/CreditApplication/" + creditapplicationid + "/ApproveRecord";
        }

        public static String getFundProductThirdParty(String creditApplicationId) {
            // Third-party product info for one application, under the FundProductThirdParty
            // segment.
            return HOST + "api_v2/CreditApplication/" + creditApplicationId + "/FundProductThirdParty";
        }

        public static final String getEarlyWarningList(String userId) {
            // The user id is sent as the userId query of the BlacksDetails endpoint.
            String url = HOST + "api_v2/BlacksDetails?userId=" + userId;
            return url;
        }

        /**
         * 添加车辆抵押资料
         */
        public static String saveCreditMortgageCar(
                String CreditApplicationId, boolean isCustomer) {
            // saveCreditMortgageCar and getCreditMortgageCar return the same address for the same
            // arguments.
            return HOST + "api_v2/CreditApplicationExt/" + CreditApplicationId
                    + "/CreditMortgageCar?isCustomer=" + isCustomer;
        }

        /**
         * 获取车辆抵押资料
         */
        public static String getCreditMortgageCar(String CreditApplicationId, boolean isCustomer) {
            // Same address as saveCreditMortgageCar.
            return HOST + "api_v2/CreditApplicationExt/" + CreditApplicationId + "/CreditMortgageCar?isCustomer=" + isCustomer;
        }

        public static String getCreditMortgageCarInsurance(
                String CreditApplicationId, String creditMortgageCarId, boolean isCustomer) {
            // Insurance of one mortgaged car; the application id and the car id are both path
            // segments.
            return HOST + "api_v2/CreditApplicationExt/" + CreditApplicationId + "/CreditMortgageCar/" + creditMortgageCarId + "/Insurance?isCustomer=" + isCustomer;
        }

        public static String saveCreditMortgageCarInsurance(
                String CreditApplicationId, String creditMortgageCarId, boolean isCustomer) {
            // Identical to getCreditMortgageCarInsurance for the same arguments.
            return HOST + "api_v2/CreditApplicationExt/" + CreditApplicationId + "/CreditMortgageCar/" + creditMortgageCarId + "/Insurance?isCustomer=" + isCustomer;
        }

        public static String deleteCreditMortgageCarInsurance(
                String CreditApplicationId, String creditMortgageCarId, String creditMortgageCarInsuranceId) {
            // Deletes one insurance record. All three ids go in the path and no isCustomer flag is
            // sent.
            return HOST + "api_v2/CreditApplicationExt/" + CreditApplicationId + "/CreditMortgageCar/" + creditMortgageCarId + "/Insurance/" + creditMortgageCarInsuranceId + "/Delete";
        }

        public static String deleteCreditMortgageCar(String CreditApplicationId, String creditMortgageCarId, boolean isCustomer) {
            // Car delete: the car id and /Delete in the path, with isCustomer in the query.
            return HOST + "api_v2/CreditApplicationExt/" + CreditApplicationId + "/CreditMortgageCar/" + creditMortgageCarId + "/Delete?isCustomer=" + isCustomer;
        }

        // 获取房产抵押资料信息
        public static String getCreditMortgageHousingInfo(String CreditApplicationId, boolean isCustomer) {
            // Plural CreditMortgageHousingInfoes segment for reading the housing list of one
            // application.
            return HOST + "api_v2/CreditApplicationExt/" + CreditApplicationId + "/CreditMortgageHousingInfoes?isCustomer=" + isCustomer;
        }

        public static String deleteCreditMortgageHousingInfo(
                String creditMortgageHousingInfoId, String CreditApplicationId, boolean isCustomer) {
            // The housing info id is in the path here, and the application id moves to the query
            // along with isCustomer.
            return HOST + "api_v2/CreditApplicationExt/CreditMortgageHousingInfo/" + creditMortgageHousingInfoId + "/delete?CreditApplicationId=" + CreditApplicationId + "&isCustomer=" + isCustomer;
        }

        public static String GetServerData(String creditApplicationId, String extObjextId, boolean isCustomer, String extObjectType, String attachmentClass) {
            // Example: ("1", "2", true, "x", "A") gives
            // .../CreditApplicationAttachment/1/Mortgage/2?isCustomer=true&extObjectType=x&AttachmentClass=A.
            String uri1 = HOST + "api_v2/CreditApplicationAttachment/" + creditApplicationId + "/Mortgage/" + extObjextId +
                    "?isCustomer=" + isCustomer + "&extObjectType=" + extObjectType;
            // When StringUtil.isEmpty reports attachmentClass as empty, the AttachmentClass key is
            // left out of the query rather than sent blank.
            if (!StringUtil.isEmpty(attachmentClass)) {
                uri1 += "&AttachmentClass=" + attachmentClass;
            }
            return uri1;
        }

        public static final String saveMortgageHousingOwner(boolean isCustomer) {
            // Owner save address; only isCustomer is carried, and no id appears in the path.
            return HOST + "api_v2/CreditApplicationExt/CreditMortgageHousingGuarantManInfo/Save?isCustomer=" + isCustomer;
        }

        public static final String deleteMortgageHousingOwner(String creditMortgageHousingGuarantManInfoId) {
            // The owner record id is the last path segment after /Delete/.
            return HOST + "api_v2/CreditApplicationExt/CreditMortgageHousingGuarantManInfo/Delete/" + creditMortgageHousingGuarantManInfoId;
        }

        public static final String getMortgageHousingOwner(String creditMortgageHousingInfoId) {
            // Lists owners of one housing record through the creditMortgageHousingInfoId query.
            return HOST + "api_v2/CreditApplicationExt/CreditMortgageHousingGuarantManInfoes?creditMortgageHousingInfoId=" + creditMortgageHousingInfoId;
        }

        public static final String saveMortgageHousing(String creditApplicationId, boolean isCustomer) {
            // Singular CreditMortgageHousingInfo segment for saving. The read address uses the
            // plural form.
            return HOST + "api_v2/CreditApplicationExt/" + creditApplicationId + "/CreditMortgageHousingInfo?isCustomer=" + isCustomer;
        }

        // 获取补件列表，ReattachState为-1时不限状态，为100时不分页
        public static String getPatchInfo(String CreditApplicationId, int ReattachState, int page) {
            // The address takes three shapes depending on ReattachState. For -1, it pages by 16
            // and sends an empty ReattachState value. For 100, it drops paging and state, and page
            // has no effect. Any other state pages by 16 and filters by that state. For example,
            // ("4", 2, 1) gives
            // ...Notice?&Paging.PageSize=16&Paging.CurrentPage=1&CreditApplicationId=4&ReattachState=2.
            if (ReattachState == -1) {
                return HOST + "api_v2/CreditApplicationAttachmentReattach/Notice?"
                        + "&Paging.PageSize=16&Paging.CurrentPage=" + page + "&CreditApplicationId="
                        + CreditApplicationId + "&ReattachState=";
            } else if (ReattachState == 100) {
                return HOST + "api_v2/CreditApplicationAttachmentReattach/Notice?CreditApplicationId=" + CreditApplicationId;
            } else {
                return HOST + "api_v2/CreditApplicationAttachmentReattach/Notice?"
                        + "&Paging.PageSize=16&Paging.CurrentPage=" + page + "&CreditApplicationId="
                        + CreditApplicationId + "&ReattachState=" + ReattachState;
            }
        }

        public static final String getRobotRecommendFundProducts(
                String customerPersonInfoId, String customerCompanyInfoId,
                String doHaveMortgageCar, String doHaveMortgageHouse, String doRecommendManage
        ) {
            // All five values go into the query as given. The car, house and manage flags are
            // strings, so the caller decides their text form.
            return HOST + "api_v2/FundProduct/RobotRecommendFundProducts"
                    + "?CustomerPersonInfoId=" + customerPersonInfoId
                    + "&CustomerCompanyInfoId=" + customerCompanyInfoId
                    + "&DoHaveMortgageCar=" + doHaveMortgageCar
                    + "&DoHaveMortgageHouse=" + doHaveMortgageHouse
                    + "&DoRecommendManage=" + doRecommendManage;
        }

        public static final String getFundProductsByCustomer(
                String customerPersonInfoId, String productType,
                String keyword, String isHot, String exceptIds, boolean reCompute, int pageSize, int currentPage
        ) {
             // Every parameter is always sent; a null argument appears as the text null, and
             // reCompute prints as true or false. For example, page size 10 and page 1 end the
             // address with &Paging.PageSize=10&Paging.CurrentPage=1.
             return HOST + "api_v2/app/FundProduct/ByCustomer"
                    + "?customerPersonInfoId=" + customerPersonInfoId
                    + "&productType=" + productType
                    + "&keyword=" + keyword
                    + "&isHot=" + isHot
                    + "&exceptIds=" + exceptIds
                    + "&reCompute=" + reCompute
                    + "&Paging.PageSize=" + pageSize
                    + "&Paging.CurrentPage=" + currentPage;
        }

        // 获取推荐报告列表
        public static final String getReports(String customerPersonInfoId) {
            // Recommendation reports for one person, keyed by the CustomerPersonInfoId query.
            return HOST + "api_v2/CustomerFundProductRecommendReport/GetReports?CustomerPersonInfoId=" + customerPersonInfoId;

        }

        public static final String getAssessReports(String customerPersonInfoId) {
            // Joins two literals and the id; the result is
            // ...app/Customer/AssessReport?customerPersonInfoId= followed by the id.
            return HOST + "api_v2/app/Customer/AssessReport" + "?customerPersonInfoId=" + customerPersonInfoId;

        }

        public static final String getReportProduct(String reportId) {
            // The report id sits in the path before /Detail.
            return HOST + "api_v2/CustomerFundProductRecommendReport/" + reportId + "/Detail";
        }

        public static final String iWantConsult() {
            // Consultant address for the current user; no id is passed.
            return HOST + "api_v2/app/My/Consultant";
        }

        public static final String leaveMessage(String creditapplicationid) {
            // Comment creation for one application under /do/CreateComment.
            return HOST + "api_v2/CreditApplication/" + creditapplicationid + "/do/CreateComment";
        }

        public static final String getMaterialList(String CreditApplicationId) {
            // Types2 variant of the per-application attachment type list built by
            // getApplyMaterialLists.
            return HOST + "api_v2/CreditApplicationAttachment/" + CreditApplicationId + "/Types2";
        }

        public static final String getPhotoIsCanUpload() {
            // Ends with '?', so callers append query parameters directly, without a leading '&'.
            return HOST + "api_v2/app/CreditApplication/ApproveStatus?";
        }

        /**
         * 获取抵押/担保相关的待提交资料，由mortgageType区分
         */
        public static final String getUploadMortgageInfo(String CreditApplicationId, boolean isCustomer, int mortgageType) {
           // mortgageType is sent as a plain integer. The four-argument overload below adds
           // extObjectId after it.
           return HOST + "api_v2/CreditApplicationAttachment/" + CreditApplicationId + "/Types/Mortgage?isCustomer=" + isCustomer + "&mortgageType=" + mortgageType;
        }



        public static final String submitQuestionnaire(String fundProductQuestUserRecordId) {
            // The questionnaire record id goes in the path before /Submit.
            return HOST + "api_v2/FundProJiMuQuestionnaireV3/" + fundProductQuestUserRecordId + "/Submit";
        }

        public static final String getCreditCardList(String fundProductQuestUserRecordId) {
            // Credit card list for one questionnaire record; the id comes before /GetList.
            return HOST + "api_v2/FundProJiMuQuestionnaireV3/FundProJiMuQuestionnaireCredit/"
                    + fundProductQuestUserRecordId + "/GetList";
        }

        public static final String saveCreditCard() {
            // Save address with no id; the record id is not part of this address.
            return HOST + "api_v2/FundProJiMuQuestionnaireV3/FundProJiMuQuestionnaireCredit/Save";
        }

        public static final String deleteCreditCard(String fundProJiMuQuestionnaireCreditId) {
            // The card record id is sent in the query of the Delete path.
            return HOST + "api_v2/FundProJiMuQuestionnaireV3/FundProJiMuQuestionnaireCredit/Delete"
                    + "?fundProJiMuQuestionnaireCreditId=" + fundProJiMuQuestionnaireCreditId;
        }

        public static final String getHaveCreditAndGuarantee(String fundProductQuestUserRecordId) {
            // Credit and guarantee data of one questionnaire record; the id is the last path
            // segment.
            return HOST + "api_v2/FundProJiMuQuestionnaireV3/FundProJiMuQuestionnaireCreditLoan/"
                    + fundProductQuestUserRecordId;
        }

        public static final String saveHaveCreditAndGuarantee() {
            // Save counterpart of getHaveCreditAndGuarantee, without an id.
            return HOST + "api_v2/FundProJiMuQuestionnaireV3/FundProJiMuQuestionnaireCreditLoan/Save";
        }

        public static final String deleteHaveCreditAndGuarantee(String fundProJiMuQuestionnaireCreditLoanId) {
            // Delete keyed by the fundProJiMuQuestionnaireCreditLoanId query.
            return HOST + "api_v2/FundProJiMuQuestionnaireV3/FundProJiMuQuestionnaireCreditLoan/Delete"
                    + "?fundProJiMuQuestionnaireCreditLoanId=" + fundProJiMuQuestionnaireCreditLoanId;
        }

        public static final String getUploadMortgageInfo(String CreditApplicationId, boolean isCustomer, int mortgageType, String extObjectId) {
            // Same address as the three-argument overload, with &extObjectId= and the given id
            // appended.
            return HOST + "api_v2/CreditApplicationAttachment/" + CreditApplicationId + "/Types/Mortgage?isCustomer=" + isCustomer + "&mortgageType=" + mortgageType + "&extObjectId=" + extObjectId;
        }


        /**
         * 删除收藏
         */
        public static final String deleteFundProductFavarites(String fundProductIds) {
            // fundProductIds is inserted as one string, exactly as the caller passes it.
            return HOST + "api_v2/app/FundProduct/Favarite/Delete?fundProductIds=" + fundProductIds;
        }

        /**
         * 清空收藏
         */
        public static final String clearAllFavarites() {
            // Clears every favorite; no arguments are passed.
            return HOST + "api_v2/app/FundProduct/Favarite/Clear";
        }

        /**
         * 删除浏览足迹
         */
        public static final String deleteFundProductFootPrints(String fundProductIds) {
            // Same shape as deleteFundProductFavarites, under FootPrint.
            return HOST + "api_v2/app/FundProduct/FootPrint/Delete?fundProductIds=" + fundProductIds;
        }

        /**
         * 删除全部的浏览足迹
         */
        public static final String clearAllFootPrints() {
            // Clears all footprints; no arguments are passed.
            return HOST + "api_v2/app/FundProduct/FootPrint/Clear";
        }

        /**
         * 获取配置文件
         */
        public static final String getAppDataConfig() {
            // A static JSON file under Content2/json rather than an api_v2 endpoint.
            return HOST + "Content2/json/AppDataConfig.json";
        }

        /**
         * 更新收藏状态
         */
        public static final String updateFavarite(String fundProductId,boolean isFavarite) {
            // The boolean is sent as the text true or false after the product id.
            return HOST + "api_v2/app/FundProduct/Favarite?fundProductId="
                    + fundProductId+"&isFavarite="+isFavarite;
        }

        public static String getExtraLM(String luckyMoneyId, String userId) {
            // Shares the LuckyMoney/Result/ prefix of BURSE_LMDETAILS, then appends the id and a
            // UserId query.
            return HOST + "api_v2/LuckyMoney/Result/" + luckyMoneyId + "?UserId=" + userId;
        }

        public static final String getWalletDetail(String personWalletDetailId) {
            // Detail of one wallet entry, with the entry id as the last path segment.
            return HOST + "api_v2/Wallet/Detail/" + personWalletDetailId;
        }

        public static final String getVerificationCode(String mobile) {
            // The type query is fixed to 3 here; only the mobile value varies.
            return HOST + "api_v2/User/Register/GetVerifyCode?type=3&mobile=" + mobile;
        }

        public static final String getVerificationCode2(String mobile, String validate) {
            // Same request as getVerificationCode with GetVerifyCode2 and an extra validate value
            // appended.
            return HOST + "api_v2/User/Register/GetVerifyCode2?type=3&mobile=" + mobile + "&validate=" + validate;
        }

        /**
         *提交公司基本信息
         */
        public static final String commitDeclare(){
            // Company basic info submission; the address is fixed.
            return HOST + "api_v2/FundProduct2Decleare/Declare";
        }

        /**
        *返回提交基本信息
         */
        public static final String getDeclare(){
            // Reads back what the current creator submitted through commitDeclare.
            return HOST + "api_v2/FundProduct2Decleare/GetByCreator";
        }

        /**
         *提交公司信息
         */
        public static final String commitDeclareOrganization(){
            // Fund company declaration, under FundCompany rather than FundProduct2Decleare.
            return HOST + "api_v2/FundCompany/Declare";
        }

        /**
         *返回提交的基金公司信息
         */
        public static final String getOrganizationDeclare(){
            // Reads back the declaration sent with commitDeclareOrganization.
            return HOST + "api_v2/FundCompany/Declare/My";

        }

        public static final String getProductListMain(){
            // Newest products list for the main page.
            return HOST + "api_v2/app/FundProduct/New";
        }

        public static final String getOrganizationListMain(){
            // Fund company list for the main page.
            return HOST + "api_v2/app/FundCompany";
        }

        public static final String getProductSearchHistory(){
            // Product search history. The company history below uses the same shape under
            // FundCompany.
            return HOST + "api_v2/app/FundProduct/SearchRecord";
        }

        public static final String getOrganizationSearchHistory(){
            // Company search history, mirroring getProductSearchHistory.
            return HOST + "api_v2/app/FundCompany/SearchRecord";
        }

        public static final String getOrganizationInfo(String fundCompanyId){
            // One fund company, with its id as the last path segment.
            return HOST + "api_v2/app/FundCompany/" + fundCompanyId;
        }

        public static final String clearProductSearchHistory(){
            // Clears the product search history entirely.
            return HOST + "api_v2/app/FundProduct/SearchRecord/Clear";
        }

        public static final String clearOrganizationSearchHistory(){
            // Clears the company search history entirely.
            return HOST + "api_v2/app/FundCompany/SearchRecord/Clear";
        }

        public static final String deleteProductSearchHistory(String id){
            // Deletes one product search record, with its id appended after /Delete/.
            return HOST + "api_v2/app/FundProduct/SearchRecord/Delete/" + id;
        }

        public static final String deleteOrganizationSearchHistory(String id){
            // Deletes one company search record, in the same shape.
            return HOST + "api_v2/app/FundCompany/SearchRecord/Delete/" + id;
        }

        public static final String getIsHaveAdress(String customerPersonInfoId){
            // Produces the same address as GETPLACEPERFECT followed by the person id.
            return HOST + "api_v2/app/Customer/WorkAndLivingCity" + "?customerPersonInfoId=" + customerPersonInfoId;
        }

        public static final String voiceAuthorizationForBank(){
            // Bank card validation address; getBankCardVerify appends paging to the same path.
            return HOST + "api_v2/ValidationTool/BankCard";
        }

        public static final String voiceAuthorizationForFace(){
            // The same address as the VALIDATIONMOBILE constant.
            return HOST + "api_v2/ValidationTool/MobileRealName";
        }

        public static final String voiceAuthorizationForEarly(){
            // Warning list validation; getEarlyWarningVerify pages the same path.
            return HOST + "api_v2/ValidationTool/WarningList";
        }

        public static final String getVerifyPriceList(){
            // Price list for the validation tools.
            return HOST + "api_v2/ValidationTool/Price";
        }

        public static final String getVerifyTime(){
            // Last validation time address; it takes no arguments.
            return HOST + "api_v2/ValidationTool/LastTime";
        }

        public static final String getBankCardVerify(int currentPage){
            // Validation record pages are fixed at 20 items. currentPage is sent exactly as the
            // caller counts it.
            return HOST + "api_v2/ValidationTool/BankCard?Paging.PageSize=20&Paging.CurrentPage=" + currentPage;
        }

        public static final String queryBankCardVerify(String nameOrMobileOrCard,int currentPage){
            // The search text is inserted as given, ahead of the same 20-item paging.
            return HOST + "api_v2/ValidationTool/BankCard?NameOrMobileOrCard=" + nameOrMobileOrCard + "&Paging.PageSize=20&Paging.CurrentPage=" + currentPage;
        }

        public static final String getIdCardVerify(int currentPage){
            // ID card records, 20 per page.
            return HOST + "api_v2/ValidationTool/IDCard?Paging.PageSize=20&Paging.CurrentPage=" + currentPage;
        }

        public static final String queryIdCardVerify(String nameOrIDCard,int currentPage){
            // ID card search under the NameOrIDCard key, with 20-item paging.
            return HOST + "api_v2/ValidationTool/IDCard?NameOrIDCard=" + nameOrIDCard + "&Paging.PageSize=20&Paging.CurrentPage=" + currentPage;
        }

        public static final String getFaceDiscernVerify(int currentPage){
            // Face records, 20 per page.
            return HOST + "api_v2/ValidationTool/Face?Paging.PageSize=20&Paging.CurrentPage=" + currentPage;
        }

        public static final String queryFaceDiscernVerify(String nameOrIDCard,int currentPage){
            // Face search; it reuses the NameOrIDCard key of the ID card search.
            return HOST + "api_v2/ValidationTool/Face?NameOrIDCard=" + nameOrIDCard + "&Paging.PageSize=20&Paging.CurrentPage=" + currentPage;
        }

        public static final String getEarlyWarningVerify(int currentPage){
            // Warning list records, 20 per page.
            return HOST + "api_v2/ValidationTool/WarningList?Paging.PageSize=20&Paging.CurrentPage=" + currentPage;
        }

        public static final String queryEarlyWarningVerify(String nameOrMobile,int currentPage){
            // Warning list search by name or mobile, with 20-item paging.
            return HOST + "api_v2/ValidationTool/WarningList?NameOrMobile=" + nameOrMobile + "&Paging.PageSize=20&Paging.CurrentPage=" + currentPage;
        }

        public static final String getPhoneNameVerify(int currentPage){
            // Mobile real-name records, 20 per page.
            return HOST + "api_v2/ValidationTool/MobileRealName?Paging.PageSize=20&Paging.CurrentPage=" + currentPage;
        }

        public static final String queryPhoneNameVerify(String nameOrMobileOrIdcard,int currentPage){
            // Real-name search under the NameOrMobileOrIdcard key.
            return HOST + "api_v2/ValidationTool/MobileRealName?NameOrMobileOrIdcard=" + nameOrMobileOrIdcard + "&Paging.PageSize=20&Paging.CurrentPage=" + currentPage;
        }

        public static final String verifyEarlyWarning(String validationToolWarningListId){
            // One warning list record, with its id before /Detail.
            return HOST + "api_v2/ValidationTool/WarningList/" + validationToolWarningListId + "/Detail";
        }

        public static final String isFinishBaseVerify(){
            // VALNotice address for the current user; it takes no arguments.
            return HOST + "api_v2/app/User/VALNotice";
        }

        public static final String isHaveClentTransfer(){
            // Lists the current user's transfer applications.
            return HOST + "api_v2/app/Customer/TransferApplication/My";
        }

        public static final String isAgreeClientTransfer(){
            // Agree address for a transfer application; no id is in the path.
            return HOST + "api_v2/app/Customer/TransferApplication/Agree";
        }

        public static final String getRongCatRemainDays(String customerPersonInfoId){
            // Remaining days for one person, sent as the customerPersonInfoId query.
            return HOST + "api_v2/CustomerFeeCollection/RongCatRemainDays?customerPersonInfoId=" + customerPersonInfoId;
        }

        public static final String getRongCanGetService(String customerPersonInfoId,int serviceType){
            // serviceType is sent as a plain integer after the person id.
            return HOST + "api_v2/CustomerFeeCollection/CanGetService?customerPersonInfoId=" + customerPersonInfoId + "&serviceType=" + serviceType;
        }

        public static final String getCanStartService(String customerPersonInfoId,int serviceType){
            // Same query shape as getRongCanGetService, on the CanStartService endpoint.
            return HOST + "api_v2/CustomerFeeCollection/CanStartService?customerPersonInfoId=" + customerPersonInfoId + "&serviceType=" + serviceType;
        }

        public static final String getCanAccompanyService(String customerPersonInfoId){
            // Checks whether an accompany service can be created for the person.
            return HOST + "api_v2/CustomerAccompanyService/IsCanCreate?customerPersonInfoId=" + customerPersonInfoId;
        }

        public static final String getServicePay(){
            // Service payment address; it takes no arguments.
            return HOST + "api_v2/CustomerFeeCollection/Pay";
        }

        public static final String getRegisterHistory(){
            // The bare CustomerFeeCollection path, used for registration history.
            return HOST + "api_v2/CustomerFeeCollection";
        }

        public static final String getAccompanyHistory(){
            // Accompany service history for the app user.
            return HOST + "api_v2/CustomerAccompanyService/SelectByCustomerIdForApp";
        }

        public static final String registerAccompany(){
            // Creates an accompany service; it takes no arguments.
            return HOST + "api_v2/CustomerAccompanyService/CreateForApp";
        }

        public static final String getAccompanyPrice(String customerPersonInfoId){
            // Accompany price for one person, keyed by the customerPersonInfoId query.
            return HOST + "api_v2/CustomerAccompanyService/GetPrice?customerPersonInfoId=" + customerPersonInfoId;
        }

        public static final String getMyFriendDetail(String customerPersonInfoId){
            // The same as MYRECOMMENDATION followed by a slash and the person id.
            return HOST + "api_v2/app/Customer/MyRecommendation/" + customerPersonInfoId;
        }

        public static final String scanDownload(String randomId){
            // PDF of an assess report, with the given id as the last path segment.
            return HOST + "api_v2/CustomerAssessReport/PDF/" + randomId;
        }

        public static final String cancelIdCardRegister(String customerPersonId, String idCard) {
            // Builds exactly the address returned by saveIdCardRegister for the same arguments.
            return HOST + "api_v2/Customer/UpdateCustomerIdCard/" + customerPersonId + "/" + idCard;
        }

        public static final String getTransfer(){
            // Built on RESOURCE_MAIN rather than HOST, so it follows that base address.
            return RESOURCE_MAIN + "AppOnline/AddressToClassName/Android/AndroidTransfer.js";
        }

        public static final String directedCreateApply(){
            // Creates an application through the CreateForAdver endpoint.
            return HOST + "api_v2/CreditApplication/CreateForAdver";
        }

        // 新增开通服务、无忧服务、专属客服、普通客服、点赞申请
        public static final String postPaidApplication(){
            // One address for all post-paid application kinds listed in the comment above.
            return HOST + "api_v2/PostPaidApplication";
        }

        // 点赞申请购买接口
        public static final String getPostPaidApplicationPay(String feeId){
            // The fee id is sent as the feeId query.
            return HOST + "api_v2/PostPaidApplication/Pay?feeId=" + feeId;
        }

        // 判断是否已经开通服务
        public static final String getIsInService(String customerPersonInfoId,int serviceType){
            // Same query shape as getRongCanGetService, on the IsInService endpoint.
            return HOST + "api_v2/CustomerFeeCollection/IsInService?customerPersonInfoId=" + customerPersonInfoId + "&serviceType=" + serviceType;
        }

        // 是否存在申请
        public static final String isHasApplication(String customerPersonInfoId,int type,int state){
            // type and state are sent as plain integers after the person id.
            return HOST + "api_v2/PostPaidApplication/HasApplication?customerPersonInfoId=" + customerPersonInfoId + "&type=" + type + "&state=" + state;
        }

        // 获取第三方产品的申请地址
        public static final String get3RdUrl(String fundProductId){
            // The product id is the last path segment.
            return HOST + "api_v2/FundProduct/Get3RdUrl/" + fundProductId;
        }

        // 判断状态是否允许申请
        public static final String isCanApplication(String customerPersonInfoId){
            // Checks application eligibility for one person.
            return HOST + "api_v2/PostPaidApplication/Can?customerPersonInfoId=" + customerPersonInfoId;
        }

        public static final String getSuccessCase(){
            // Success case list address; it takes no arguments.
            return HOST + "api_v2/CreditApplication/SuccessCase";
        }

        public static final String getHomeBroadcast(){
            // Home broadcast list address; it takes no arguments.
            return HOST + "api_v2/app/CreditApplication/Broadcast";
        }

        public static final String errorConfig(){
            // Reads RESOURCE_MAIN and ERROR_CONFIG on each call. Because ERROR_CONFIG is not
            // final, reassigning it changes the next result.
            return RESOURCE_MAIN + ERROR_CONFIG;
        }
    }


    // 协议页面的地址
    public final static class Protocol {
        // 获取用户协议界面
        public static final String AGREEMENTUSER = RESOURCE_MAIN + "/AppOnline/Protocol/FinanceAssistant/agreementUser.html?t=";
        // 获取缴费后的服务协议
        public static final String AGREEMENTAFTERPAY = RESOURCE_MAIN + "/AppOnline/Protocol/FinanceAssistant/agreementAfterPay.html?t=";
    }


    /**
     * Table names passed as tableName to builders such as getArchivesPersonalUri and
     * getConfigurationTemplate. The string value, not the constant name, is what reaches the
     * address. For example, TABLENAME_COMPANY_ASSERTS sends CreditCompanyAssetsInfo, and
     * TABLENAME_PERSONAL_BORROWMEN sends the singular CreditBorrowGuarantMan.
     */
    public static final class Archives {

        /* 基本信息 */
        // 用于对应EndPoint CreditCompanyAssertsInfo
        public final static String TABLENAME_COMPANY_ASSERTS = "CreditCompanyAssetsInfo";
        // 用于对应EndPoint CreditCompanyInfo
        public final static String TABLENAME_COMPANY_BASIC = "CreditCompanyInfo";
        // 用于对应EndPoint CreditCompanyTaxInfo
        public final static String TABLENAME_COMPANY_CORPORATE_TAX = "CreditCompanyTaxInfo";
        // 用于对应EndPoint CreditCompanyCorporationInfo
        public final static String TABLENAME_COMPANY_CORPORATIONINFO = "CreditCompanyCorporationInfo";
        // 用于对应EndPoint CreditCompanyCustomerInfo
        public final static String TABLENAME_COMPANY_CUSTOMER = "CreditCompanyCustomerInfo";
        // 获取CreditHousingOwerInfo
        public final static String TABLENAME_COMPANY_HOUSINGOWERINFO = "CreditHousingOwerInfo";
        // 获取CreditCompanyMemberFee
        public final static String TABLENAME_COMPANY_MEMBERFEE = "CreditCompanyMemberFee";
        // 获取CreditCompanyOfficeInfo
        public final static String TABLENAME_COMPANY_OFFICEINFO = "CreditCompanyOfficeInfo";
        // 用于对应EndPoint CreditCompanyQualificationsInfo
        public final static String TABLENAME_COMPANY_QUALIFICATIONS = "CreditCompanyQualificationsInfo";
        // 用于对应EndPoint CreditCompanySigningInfo
        public final static String TABLENAME_COMPANY_SIGNINGINFO = "CreditCompanySigningInfo";
        // 获取CreditAssetsInfo
        public final static String TABLENAME_PERSONAL_ASSESTS = "CreditAssetsInfo";
        // 获取相关表的名称，用于加载显示界面
        public final static String TABLENAME_PERSONAL_BASIC = "CreditPersonInfo";
        // 用于对应CreditBorrowGuarantMen
        public final static String TABLENAME_PERSONAL_BORROWMEN = "CreditBorrowGuarantMan";
        // 用于对应EndPoint CreditLinkman
        public final static String TABLENAME_PERSONAL_CONTACT = "CreditLinkman";
        // 用于对应CreditFamilyInfo
        public final static String TABLENAME_PERSONAL_FAMLIY = "CreditFamilyInfo";
        // 用于对应EndPoint CreditLivingInfo
        public final static String TABLENAME_PERSONAL_LIVE = "CreditLivingInfo";
        // 获取配置好的申请
        public final static String TABLENAME_APPLICATIONGENERAL = "CreditApplicationGeneral";
    }


}
