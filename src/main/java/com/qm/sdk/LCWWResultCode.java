/*
 * Result codes used in SDK callbacks, plus a lookup that turns negative server error codes into
 * Chinese display messages. Account errors are -9999 and -10000 to -10020, and order and payment
 * errors are -30000 to -30012 with -30009 absent. getMsgByResultCode negates the code before
 * matching, so its table lists positive numbers.
 */
package com.qm.sdk;

public class LCWWResultCode {
    /**
     * 请求成功
     */
    public final static int SUCCESS = 1;

    /**
     * 请求失败
     */
    public final static int FAILURE = -1;
    
    /**
     * 网络错误
     */
    public final static int ERRORNET = -1002;

    /**
     * 根据返回的代码获取信息
     *
     * @param resultCode    返回码
     * @param msg           服务器返回错误信息
     * @return              对应的提示信息，未知返回码时为传入的msg
     */
    public static String getMsgByResultCode(int resultCode, String msg) {

        // Negating turns -10008 into 10008, which maps to the wrong-password text. A positive code
        // such as SUCCESS (1) becomes negative and matches nothing. Integer.MIN_VALUE stays
        // negative after negation, so it also falls through.
        switch (resultCode * (-1)) {
            case 9999:
                msg = "系统错误";
                break;
            case 10000:
                msg = "参数错误";
                break;
            case 10001:
                msg = "用户名已经存在";
                break;
            case 10002:
                msg = "注册失败";
                break;
            case 10003:
                msg = "手机校验码不对";
                break;
            case 10004:
                msg = "手机号已存在";
                break;
            case 10005:
                msg = "发送验证码失败";
                break;
            case 10006:
                msg = "绑定手机失败";
                break;
            case 10007:
                msg = "用户不存在";
                break;
            case 10008:
                msg = "密码错误";
                break;
            case 10009:
                msg = "手机格式不正确";
                break;
            case 10010:
                msg = "手机、邮箱与当前不匹配";
                break;
            case 10011:
                msg = "修改密码的时候，新老密码一样";
                break;
            case 10012:
                msg = "发送验证码速度太快";
                break;
            case 10013:
                msg = "用户未绑定EMAIL";
                break;
            case 10014:
                msg = "邮箱格式不正确";
                break;
            case 10015:
                msg = "用户手机未绑定";
                break;
            case 10016:
                msg = "密码的格式错误";
                break;
            case 10017:
                msg = "手机号已绑定";
                break;
            case 10018:
                msg = "email已绑定";
                break;
            case 10019:
                msg = "原始密码错误";
                break;
            case 10020:
                msg = "修改密码的时候，原始密码跟新密码相同";
                break;
            // -30000 yields the same parameter-error text as -10000.
            case 30000:
                msg = "参数错误";
                break;
            case 30001:
                msg = "cp订单号错误，重复";
                break;
            case 30002:
                msg = "创建订单失败";
                break;
            case 30003:
                msg = "更新订单号失败";
                break;
            case 30004:
                msg = "商品不存在";
                break;
            case 30005:
                msg = "订单不存在";
                break;
            case 30006:
                msg = "订单已完成";
                break;
            case 30007:
                msg = "CP通知成功";
                break;
            case 30008:
                msg = "CP通知失败";
                break;
            case 30010:
                msg = "服务商通知订单为非完成状态";
                break;
            case 30011:
                msg = "校验码校验失败";
                break;
            case 30012:
                msg = "订单未完成";
                break;
            // Unlisted codes keep msg exactly as passed in, which may be null: FAILURE becomes 1
            // and ERRORNET becomes 1002, and neither is listed.
            default:
                break;
        }

        return msg;
    }
}
