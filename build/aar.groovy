// Run by Maven (gmavenplus) in generate-sources: Maven can't put an AAR's classes on a classpath,
// so this unpacks each resolved AAR's classes.jar (and libs/*.jar) beside the project's classes
// (test-scoped AARs beside the test classes), then builds R and the resource package with
// Debian's aapt from src/main/res and every AAR's resources.
import java.util.zip.ZipFile

def unzip(File zip, File into) {
    new ZipFile(zip).withCloseable { z ->
        z.entries().findAll { !it.directory }.each { e ->
            def f = new File(into, e.name)
            f.parentFile.mkdirs()
            f.withOutputStream { it << z.getInputStream(e) }
        }
    }
}

def buildDir = new File(project.build.directory)
def rDir = new File(buildDir, "generated-sources/r")
def resDirs = [new File(project.basedir, "src/main/res")]
def packages = []
project.artifacts.findAll { it.type == "aar" }.each { a ->
    def out = new File(buildDir, "aar/${a.groupId}-${a.artifactId}-${a.version}")
    if (!out.exists()) unzip(a.file, out)
    def classes = new File(a.scope == "test" ? project.build.testOutputDirectory : project.build.outputDirectory)
    def jars = [new File(out, "classes.jar")] + (new File(out, "libs").listFiles()?.toList() ?: [])
    jars.findAll { it.name.endsWith(".jar") && it.exists() }.each { unzip(it, classes) }
    def res = new File(out, "res")
    if (res.isDirectory() && res.list().length > 0) resDirs << res
    def rTxt = new File(out, "R.txt")
    if (rTxt.exists() && rTxt.length() > 0) {
        packages << (new File(out, "AndroidManifest.xml").text =~ /package="([^"]+)"/)[0][1]
    }
}

rDir.mkdirs()
def command = ["aapt", "package", "-f", "-m", "--auto-add-overlay",
               "-M", new File(project.basedir, "src/main/AndroidManifest.xml").path,
               "-I", "/usr/share/android-framework-res/framework-res.apk"] +
        resDirs.collectMany { ["-S", it.path] } +
        (packages ? ["--extra-packages", packages.unique().join(":")] : []) +
        ["-J", rDir.path, "-F", new File(buildDir, "resources.ap_").path]
def process = command.execute()
def output = new StringBuilder()
process.consumeProcessOutput(output, output)
if (process.waitFor() != 0) throw new IllegalStateException("aapt failed:\n" + output)
project.addCompileSourceRoot(rDir.path)
