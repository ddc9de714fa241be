/*
 * An empty class: it declares no fields, constructors or methods.
 */
package com.telmenia.googleplay.photodesk;

public class PasswordDialog {
}
