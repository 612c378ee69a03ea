/*
 * Holds one width and height pair as two public ints.
 */
package jp.milanor.cliplink;

/**
 * サポートサイズ（幅・高さ）
 *
 */
public class SupportSize {
	public int width;
	public int height;
}
