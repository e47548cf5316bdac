package d.e.spoc;

/**
 * This class holds a single shared instance.
 */
public class SingletonHolder {
    /**
     * Created eagerly when the class is first initialised.
     */
    public static SingletonHolder instance = new SingletonHolder();
}
