/*
 * Checked exception that carries an integer error type from the code table below and an optional
 * payload object, alongside the usual message and cause. Each constructor either sets a type
 * directly or falls back to UNKNOWN_ERROR or to the field default of 0.
 */
package code.solution.base;

/**
 * Base Exception
 */
public class BaseException extends Exception {
    /**
     * 自定义异常的public类型常量
     */
    public static final int UNKNOWN_ERROR = 1; //未知异常
    public static final int MISS_SD_CARD = 3; //SD卡不存在
    public static final int JSON_TRANFORM_FAILED = 2; //JSON 异常
    /**
     * 自定义异常的四大常见异常常量
     */
    public static final int FILE_IO_ERROR = 5; //文件读写异常
    public static final int FILE_NOT_FOUNT = 6; // 文件未找到异常
    public static final int NET_TIME_OUT = 7; //网络请求超时
    public static final int NET_IO_ERROR = 4; //IO异常
    /**
     * 自定义异常的一般常见异常的常量
     */
    public static final int ZIP_FILE_ERROR = 8; //压缩文件异常
    public static final int UNZIP_FILE_ERROR = 9; //解压文件异常
    public static final int SHAREDPREFS_FAILED = 10; //存读SharedPreferences失败
    public static final int URS_LOGIN_ERROR = 11; //URS登录失败
    public static final int EXPECTED_HTTP_CODE_FAILED = 12; //Http状态码与期望不符
    public static final int CER_TRUST_ERROR = 13; //证书信任失败
    public static final int NULL_POINTER = 14; //空指针异常
    public static final int ILLEGAL_ARGUMENT = 15;  //非法参数
    public static final int NO_ERROR = 0;//正常返回
    private static final long serialVersionUID = 1L;
    /**
     * Stays 0, equal to NO_ERROR, when the message-only constructor is used.
     */
    protected int errorType = 0;
    private Object errorData;

    public BaseException(int type, String s, Object errorData) {
        super(s);
        this.errorData = errorData;
        this.errorType = type;
    }

    /**
     * Used when there is a cause; errorData is always null on this path.
     */
    public BaseException(int errType, String errorMsg, Throwable throwable) {
        super(errorMsg, throwable);
        this.errorType = errType;
        this.errorData = null;
    }

    public BaseException(String errorMsg) {
        super(errorMsg);
    }

    public BaseException(String errorMsg, Throwable throwable) {
        this(UNKNOWN_ERROR, errorMsg, throwable);
    }


    /**
     * With a literal null, Java picks the more specific Throwable overload, so this gives an empty
     * message, no cause and null errorData.
     */
    public BaseException(int type) {
        this(type, "", null);
    }

    public Object getErrorData() {
        return this.errorData;
    }

    public int getErrorType() {
        return this.errorType;
    }

}
