/*
 * Loads the system partition's build.prop into props when constructed. An unreadable file makes
 * the constructor throw IOException.
 */
package unnamed;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

 /*package*/ final class BuildProps {
    
	 final Properties props = new Properties();

	 /*package*/ BuildProps() throws IOException {
        try (FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"))) {
            props.load(in);
        }
    }
}
