/*
 * Two compile-time switches, DEBUG and MD5, both set to false.
 */
package cn.valbetor.ant.model;

public class Flag {

    public static final boolean DEBUG=false;
    public static final boolean MD5=false;

}
