/*
 * A static field, read by NoteForm as the resource name of the note to display.
 */
package app.almanac.core.lib.note;

/** 说明页要显示的说明：字符串资源名。 */
public class NoteSettings {
    public static String noteKey = "";
}
