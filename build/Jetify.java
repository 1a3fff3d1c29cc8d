import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.util.Collections;

/**
 * Run by build/android-prep.sh (Java's source launcher, Jetifier on the class path): rewrites one AAR that was
 * built on the old support library (material-dialogs 0.9, rxlifecycle-components 1.0) to AndroidX, as Jetifier does
 * in an Android Gradle build. Usage: java -cp JETIFIER_CP build/Jetify.java in.aar out.aar
 */
public class Jetify {
    public static void main(String[] args) {
        Processor processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null);
        processor.transform2(Collections.singleton(new FileMapping(new File(args[0]), new File(args[1]))), true, false);
    }
}
