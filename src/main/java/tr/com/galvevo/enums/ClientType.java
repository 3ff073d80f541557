/*
 * Names the client platforms, plus an UNDEFINED value.
 */
package tr.com.galvevo.enums;

/**
 * Client platform types
 *
 */
public enum ClientType {
    WEB, LINUX, PC, MAC, ANDROID, ANDROID_TABLET, IPHONE, IPAD, WINDOWS_PHONE, UNDEFINED;
}
