#!/usr/bin/env python3
"""Unshades the parcelize plug-in for kotlin-maven-plugin, puts the library AARs on the class path and links every resource with Debian's aapt.

Maven copies the AARs to target/aars (pom.xml). This unpacks each one (jetifying those built on the
old support library), unzips its classes into target/classes, copies its res/ with the fixes aapt v1
needs, then one aapt run over the app's and the libraries' resources writes the R classes of the app
and of every library package, and the resource package Robolectric loads.
"""
import glob, io, os, re, shutil, subprocess, sys, zipfile

T = "target"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def needs_jetify(aar):
    """An AAR built on the old support library: it references android.support and holds no androidx."""
    with zipfile.ZipFile(aar) as z:
        if "classes.jar" not in z.namelist():
            return False
        with zipfile.ZipFile(io.BytesIO(z.read("classes.jar"))) as c:
            names = [n for n in c.namelist() if n.endswith(".class")]
            return (not any(n.startswith("androidx/") for n in names)
                    and any(b"android/support/" in c.read(n) for n in names))


def fix_values(text):
    text = re.sub(r"<id name=", '<item type="id" name=', text)
    text = re.sub(r"<macro\b[^>]*>.*?</macro>", "", text, flags=re.S)
    text = re.sub(r"<macro\b[^>]*/>", "", text)

    def styleable(m):
        return re.sub(r'<attr\b[^>]*name="android:[^>]*>',
                      lambda a: re.sub(r'\s+format="[^"]*"', "", a.group(0)), m.group(0))
    return re.sub(r"<declare-styleable\b.*?</declare-styleable>", styleable, text, flags=re.S)


def copy_res(src, dst):
    for folder in os.listdir(src):
        m = re.search(r"-v(\d+)", folder)
        if m and int(m.group(1)) >= 30:
            continue
        for f in glob.glob(os.path.join(src, folder, "*")):
            out = os.path.join(dst, folder, os.path.basename(f))
            os.makedirs(os.path.dirname(out), exist_ok=True)
            if f.endswith(".xml"):
                text = open(f, encoding="utf-8").read()
                if folder.startswith("values"):
                    text = fix_values(text)
                elif folder.startswith("layout"):
                    text = text.replace('"@id/', '"@+id/')
                open(out, "w", encoding="utf-8").write(text)
            else:
                shutil.copy(f, out)


def unpack():
    aars = sorted(glob.glob(os.path.join(T, "aars", "*.aar")))
    stamp = os.path.join(T, "classes", ".libs-stamp")
    listing = "\n".join(os.path.basename(a) for a in aars)
    if os.path.exists(stamp) and open(stamp).read() == listing:
        return
    shutil.rmtree(os.path.join(T, "libs"), ignore_errors=True)
    shutil.rmtree(os.path.join(T, "libres"), ignore_errors=True)
    for aar in aars:
        name = os.path.basename(aar)[:-4]
        if needs_jetify(aar):
            out = os.path.join(T, "jetified", name + ".aar")
            os.makedirs(os.path.dirname(out), exist_ok=True)
            subprocess.run(["java", "-cp", os.path.join(T, "tools", "*"), "scripts/Jetify.java", aar, out], check=True)
            aar = out
        d = os.path.join(T, "libs", name)
        with zipfile.ZipFile(aar) as z:
            z.extractall(d)
        for jar in [os.path.join(d, "classes.jar")] + glob.glob(os.path.join(d, "libs", "*.jar")):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    for n in z.namelist():
                        if not n.startswith("META-INF/") or n.endswith((".kotlin_module", ".version")):
                            z.extract(n, os.path.join(T, "classes"))
        if os.path.isdir(os.path.join(d, "res")):
            copy_res(os.path.join(d, "res"), os.path.join(T, "libres", name))
    os.makedirs(os.path.dirname(stamp), exist_ok=True)
    open(stamp, "w").write(listing)


def package_of(manifest):
    return re.search(r'package="([^"]+)"', open(manifest, encoding="utf-8").read()).group(1)


def parse_r(path):
    """Fields of an aapt R.java: {(type, name): source text of the field}."""
    fields, kind = {}, None
    for m in re.finditer(r"public static final class (\w+) \{|public static final (int(?:\[\])?) (\w+)\s*=\s*([^;]*);",
                         open(path, encoding="utf-8").read()):
        if m.group(1):
            kind = m.group(1)
        else:
            fields[(kind, m.group(3))] = f"public static {m.group(2)} {m.group(3)} = {m.group(4)};"
    return fields


def write_library_r(package, r_txt, fields, r_dir):
    """A library's R holds the names its R.txt lists, with the ids of the one linked table."""
    by_type = {}
    for line in open(r_txt, encoding="utf-8"):
        parts = line.split()
        if len(parts) >= 3 and (parts[1], parts[2]) in fields:
            by_type.setdefault(parts[1], []).append(fields[(parts[1], parts[2])])
    out = os.path.join(r_dir, *package.split("."), "R.java")
    os.makedirs(os.path.dirname(out), exist_ok=True)
    with open(out, "w", encoding="utf-8") as f:
        f.write(f"package {package};\n\npublic final class R {{\n")
        for kind, lines in sorted(by_type.items()):
            f.write(f"  public static final class {kind} {{\n    " + "\n    ".join(lines) + "\n  }\n")
        f.write("}\n")


def link():
    app = package_of("src/main/AndroidManifest.xml")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", "src/main/AndroidManifest.xml", "-I", FRAMEWORK, "-S", "src/main/res"]
    cmd += [a for d in sorted(glob.glob(os.path.join(T, "libres", "*"))) for a in ("-S", d)]
    if os.path.isdir("src/main/assets"):
        cmd += ["-A", "src/main/assets"]
    r_dir = os.path.join(T, "generated-sources", "r")
    shutil.rmtree(r_dir, ignore_errors=True)
    os.makedirs(r_dir)
    # The code imports the app's R under two packages.
    cmd += ["-J", r_dir, "-F", os.path.join(T, "resources.ap_"), "--extra-packages", "com.misaren.echoprayer"]
    subprocess.run(cmd, check=True)
    fields = parse_r(os.path.join(r_dir, *app.split("."), "R.java"))
    for d in sorted(glob.glob(os.path.join(T, "libs", "*"))):
        r_txt = os.path.join(d, "R.txt")
        if os.path.exists(r_txt) and os.path.getsize(r_txt):
            write_library_r(package_of(os.path.join(d, "AndroidManifest.xml")), r_txt, fields, r_dir)
    config = os.path.join(T, "classes", "com", "android", "tools", "test_config.properties")
    os.makedirs(os.path.dirname(config), exist_ok=True)
    base = os.path.abspath(".")
    with open(config, "w") as f:
        f.write(f"android_resource_apk={base}/{T}/resources.ap_\n"
                f"android_merged_manifest={base}/src/main/AndroidManifest.xml\n"
                f"android_merged_assets={base}/src/main/assets\n"
                f"android_custom_package={app}\n")


def unshade_parcelize():
    jar = glob.glob(os.path.join(T, "tools", "kotlin-parcelize-compiler-*.jar"))[0]
    out = os.path.join(T, "kotlin-parcelize-compiler.jar")
    if not os.path.exists(out):
        subprocess.run(["java", "-cp", os.path.join(T, "tools", "*"), "scripts/Unshade.java", jar, out], check=True)


if __name__ == "__main__":
    unshade_parcelize()
    unpack()
    link()
