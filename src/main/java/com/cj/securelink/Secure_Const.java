/*
 * Shared constants: the context attribute key for the link table, version and notice texts, and a
 * display length limit.
 */
package com.cj.securelink;

public interface Secure_Const {
    String SECURELINK="cjscrlnkflt2006";
    String VERSION="ver. 1.4";
    String CPR="(c) Example Soft mailto:info@vendor.example ";
    String CPR1="&nbsp;&copy;&nbsp;<a href=\"mailto:info@vendor.example\">Example Soft</a>";
    int MAX_LENGTH=30;
}
