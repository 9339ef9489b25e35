package videomedia.videotomp3.util;

public class FileNameHelper {
    /** The part of the path between the last folder separator and the last extension separator. */
    public static String extractName(String path, String folderSeparator, String extensionSeparator) {
        return path.substring(path.lastIndexOf(folderSeparator) + 1, path.lastIndexOf(extensionSeparator));
    }
}
