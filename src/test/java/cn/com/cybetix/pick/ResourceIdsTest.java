/*
 * Reads each hand-written R source as text, pulls out every hexadecimal int constant with a regex,
 * and checks it against the field of the same name in the generated R class, read by reflection. A
 * second test resolves two raw ids directly.
 */
package cn.com.cybetix.pick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The generated R carries the numbers of the hand-written R files, which the code also uses as raw numbers. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {
    /**
     * Group 1 is the constant's name and group 2 its hex digits; constants written in decimal do
     * not match and are not checked.
     */
    private static final Pattern CONSTANT = Pattern.compile("static final int (\\w+)\\s*=\\s*0x([0-9a-fA-F]+)");

    @Test
    public void handWrittenRFilesMatchGeneratedR() throws Exception {
        check("cn/com/cybetix/pick/R.java", "cn.com.cybetix.pick.R$id");
        check("cn/com/cybetix/pick/R$mipmap.java", "cn.com.cybetix.pick.R$mipmap");
        check("cn/com/cybetix/pick/R$raw.java", "cn.com.cybetix.pick.R$raw");
        check("cn/com/cybetix/pick/R$xml.java", "cn.com.cybetix.pick.R$xml");
        check("cafe/adriel/kbus/R$string.java", "cn.com.cybetix.pick.R$string");
    }

    @Test
    public void pinnedResourcesResolve() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("cn.com.cybetix.pick:xml/provider_paths", context.getResources().getResourceName(0x7f130001));
        assertTrue(context.getString(0x7f1000de).length() > 0);
    }

    private static void check(String file, String generatedClass) throws Exception {
        // The path is relative, so the test has to run from the module directory that holds
        // src/main/java.
        Path source = Paths.get("src/main/java", file);
        Matcher m = CONSTANT.matcher(new String(Files.readAllBytes(source), StandardCharsets.UTF_8));
        Class<?> generated = Class.forName(generatedClass);
        int n = 0;
        while (m.find()) {
            // Parsing as a long and casting keeps ids at or above 0x80000000 as the same int bits,
            // where Integer.parseInt would throw.
            assertEquals(file + " " + m.group(1), (int) Long.parseLong(m.group(2), 16),
                    generated.getField(m.group(1)).getInt(null));
            n++;
        }
        // Without this check, a file whose constants stopped matching the pattern would pass with
        // nothing compared.
        assertTrue(file, n > 0);
    }
}
