/*
 * String values for the two management kinds, project and object.
 */
package jp.milanor.shared.constant;

public class ManageKind {
    //プロジェクト
    public final static String Project = "project";

    //オブジェクト
    public final static String Object = "object";
}
