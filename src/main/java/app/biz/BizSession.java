/*
 * Holds the bind uid and push token shared by all accounts.
 */
package app.biz;

public class BizSession
{
    public static String bindUid = "";
    public static String pushToken = "";
}
