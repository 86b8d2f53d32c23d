/*
 * Runs GenerateSupported into a temporary directory and checks that the two interfaces it writes
 * compile together. It then checks that each generated file declares the same methods, with the
 * same return types and in case-insensitive name order, as the compiled interface on the class
 * path.
 */
package com.dalvato.backup.plugin.internal;

import static org.testng.Assert.assertEquals;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.tools.ToolProvider;

import org.testng.annotations.Test;

public class GenerateSupportedTest {

    /**
     * Matches a no-argument declaration such as "boolean applySchedule();": group 1 captures the
     * return type and group 2 the name.
     */
    private static final Pattern METHOD = Pattern.compile("(\\S+) (\\w+)\\(\\);");

    @Test
    public void writesBothInterfacesAsCommitted() throws Exception {
        Path root = Files.createTempDirectory("generate-supported");
        GenerateSupported.main(new String[] {root.toString()});

        Path dir = root.resolve("src/main/java/com/dalvato/backup/plugin/internal");
        Path supported = dir.resolve("IsBackupSchedulingSupported.java");
        Path context = dir.resolve("ContextBackupScheduling.java");
        // JavaCompiler.run returns 0 on success, and null streams mean standard I/O. Classes are
        // written under the temporary root, away from the test class path.
        assertEquals(ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d",
            root.resolve("classes").toString(), supported.toString(), context.toString()), 0);

        // getMethods returns methods in no fixed order, so the expected list is sorted; the
        // generated source must already list them in that order.
        for (Class<?> committed : List.of(IsBackupSchedulingSupported.class, ContextBackupScheduling.class)) {
            List<String> written = new ArrayList<>();
            Matcher matcher = METHOD.matcher(Files.readString(dir.resolve(committed.getSimpleName() + ".java")));
            while (matcher.find()) {
                written.add(matcher.group(1) + " " + matcher.group(2));
            }
            // The committed interfaces list their methods by name, case-insensitively.
            assertEquals(written, Arrays.stream(committed.getMethods())
                .sorted(Comparator.comparing(Method::getName, String.CASE_INSENSITIVE_ORDER))
                .map(m -> m.getGenericReturnType().getTypeName() + " " + m.getName())
                .collect(Collectors.toList()));
        }
    }

}
