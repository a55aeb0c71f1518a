/*
 * A static, unsaved choice shared by every screen; in a new process it starts at 0.
 */
package unnamed;

/**
 * The picker a photo screen opens once storage permission is granted: 1 gallery, 2 camera.
 */
public class PickerState
{
    public static int source;
}
