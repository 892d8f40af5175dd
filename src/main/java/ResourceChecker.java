/**
 * Returns whether the named RecordStorage opens without being created, closing it again; otherwise
 * it prints a message and returns false.
 */
public final class ResourceChecker
{
    public static byte flag;
    
    public static boolean fileExists(final String str) {
        final RecordStorage recordStorage;
        if ((recordStorage = new RecordStorage()).open(str, false)) {
            recordStorage.close();
            return true;
        }
        System.out.println("Input parameter [" + str + "] cannot exists");
        return false;
    }
}
