// Points a compiler plug-in built for kotlin-compiler-embeddable at the plain kotlin-compiler that
// kotlin-maven-plugin runs: java -cp 'target/tools/*' scripts/Unshade.java in.jar out.jar
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

public class Unshade {
    /**
     * The shaded package prefix as it appears in internal, slash-separated class names; the
     * remapper strips it so that references land on the plain com/intellij/ package.
     */
    static final String SHADED = "org/jetbrains/kotlin/com/intellij/";

    public static void main(String[] args) throws Exception {
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                // Only names that start with the prefix change:
                // org/jetbrains/kotlin/com/intellij/openapi/Foo becomes com/intellij/openapi/Foo,
                // and every other name is returned unchanged.
                return name.startsWith(SHADED) ? "com/intellij/" + name.substring(SHADED.length()) : name;
            }
        };
        // Entries are copied in the input's order. Resources and all other non-class entries pass
        // through byte for byte.
        try (ZipFile in = new ZipFile(args[0]); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            for (Enumeration<? extends ZipEntry> e = in.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                byte[] bytes = in.getInputStream(entry).readAllBytes();
                if (entry.getName().endsWith(".class")) {
                    // Flag 0 makes the writer keep the stack sizes and frames as they were read.
                    // Renaming types does not change them, and no classes have to be loaded to
                    // work out common supertypes.
                    ClassWriter writer = new ClassWriter(0);
                    new ClassReader(bytes).accept(new ClassRemapper(writer, remapper), 0);
                    bytes = writer.toByteArray();
                }
                // A fresh entry carries only the name, so the input's sizes and CRCs, which would
                // not match rewritten classes, are not copied.
                out.putNextEntry(new ZipEntry(entry.getName()));
                out.write(bytes);
            }
        }
    }
}
