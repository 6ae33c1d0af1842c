// Run by gmavenplus in 'initialize' (see pom.xml). Maven puts no AAR on a class path and cannot resolve the
// androidx graphs (AAR-only artifacts named without <type>aar</type>, exact ranges such as [1.7.5]). So:
// walk the graphs of the pom's aar dependencies (highest version wins), unpack each AAR and add its jars to
// the project's artifacts, merge the AAR activities into the manifest, generate R and resources.ap_ with aapt,
// write Robolectric's test_config.properties and the stub server's TLS keys.
import org.apache.maven.artifact.DefaultArtifact
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.apache.maven.artifact.versioning.ComparableVersion as CV
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.resolution.ArtifactDescriptorRequest
import org.eclipse.aether.resolution.ArtifactRequest
import java.util.zip.ZipFile

def base = project.basedir, out = new File(project.build.directory), aars = new File(out, 'aar')
def sys = session.container.lookup(RepositorySystem), rs = session.repositorySession
def repos = project.remoteProjectRepositories
def fetch = { g, a, ext, v ->
    try { sys.resolveArtifact(rs, new ArtifactRequest(new org.eclipse.aether.artifact.DefaultArtifact(g, a, ext, v), repos, null)).artifact.file }
    catch (Exception e) { null }
}
fetch('org.jetbrains.kotlin', 'kotlin-compose-compiler-plugin', 'jar', project.properties['kotlin.version'])

// 1. The graph, cached in target/aar/graph.txt until pom.xml changes: "scope group artifact version file".
def have = project.artifacts.findAll { it.type != "aar" }.collect { "$it.groupId:$it.artifactId" as String } as Set
def graph = new File(aars, 'graph.txt')
if (!graph.exists() || graph.lastModified() < new File(base, 'pom.xml').lastModified()) {
    def ver = [:], scope = [:], floor = [:], queue = []
    project.artifacts.findAll { it.type == 'aar' }.sort { it.scope == 'test' }.each {
        queue << [it.groupId, it.artifactId, it.version, it.scope == 'test' ? 'test' : 'compile']
    }
    while (queue) {
        def (g, a, v, s) = queue.remove(0)
        def ga = "$g:$a" as String
        def f = floor[ga] ?: floor[ga - ~/-android$/]   // constraints name KMP roots, deps their -android part
        if (f && new CV(f) > new CV(v)) v = f
        if (ga in have || (ver[ga] && new CV(ver[ga]) > new CV(v)) || (ver[ga] == v && (scope[ga] == 'compile' || s == 'test'))) continue
        ver[ga] = v; if (scope[ga] != 'compile') scope[ga] = s
        def d = sys.readArtifactDescriptor(rs, new ArtifactDescriptorRequest(new org.eclipse.aether.artifact.DefaultArtifact(g, a, 'pom', v), repos, null))
        def plain = { it.artifact.version.replaceAll(/[\[\]()]/, '').split(',')[0] }
        d.dependencies.findAll { it.scope in ['compile', 'runtime', ''] && !it.optional }.each {
            queue << [it.artifact.groupId, it.artifact.artifactId, plain(it), s]
        }
        // dependencyManagement of androidx POMs = Gradle's constraints: keep a group's artifacts in step.
        d.managedDependencies.each {
            def m = "$it.artifact.groupId:$it.artifact.artifactId" as String, mv = plain(it)
            if (!floor[m] || new CV(mv) > new CV(floor[m])) {
                floor[m] = mv
                if (ver[m] && new CV(mv) > new CV(ver[m])) queue << [it.artifact.groupId, it.artifact.artifactId, mv, scope[m]]
            }
        }
    }
    aars.mkdirs()
    graph.text = ver.collect { ga, v ->
        def (g, a) = ga.split(':')
        def pom = fetch(g, a, 'pom', v)
        def types = pom && pom.text.contains('<packaging>aar</packaging>') ? ['aar', 'jar'] : ['jar', 'aar']
        def file = types.findResult { fetch(g, a, it, v) }
        file ? "${scope[ga]} $g $a $v $file\n" : ''
    }.join('')
}

// 2. Unpack the AARs; every jar holding classes joins the project's artifacts.
def added = [], resDirs = [], packages = [], activities = []
def jar = new DefaultArtifactHandler('jar'); jar.addedToClasspath = true
def add = { g, a, v, s, c, f ->
    if (new ZipFile(f).withCloseable { z -> z.entries().any { it.name.endsWith('.class') } }) {
        def art = new DefaultArtifact(g, a, v, s, 'jar', c, jar); art.file = f; added << art
    }
}
graph.eachLine { line ->
    def (s, g, a, v, path) = line.split(' ', 5); def f = new File(path)
    if (!f.name.endsWith('.aar')) { add(g, a, v, s, null, f); return }
    def dir = new File(aars, "$g-$a-$v")
    if (!dir.exists()) {
        def tmp = new File("${dir}.tmp"); tmp.deleteDir()
        new ZipFile(f).withCloseable { z -> z.entries().findAll { !it.directory }.each { e ->
            def t = new File(tmp, e.name); t.parentFile.mkdirs(); t.bytes = z.getInputStream(e).bytes
        } }
        // AAR resources are written for aapt2: declare ids the aapt1 way, drop attributes framework-res lacks.
        if (new File(tmp, 'res').exists()) new File(tmp, 'res').eachFileRecurse { if (it.name.endsWith('.xml')) it.text = it.text
            .replaceAll(/<id name=("[^"]*")\s*\/>/, '<item type="id" name=$1/>')
            .replaceAll(/\s*android:lStar="[^"]*"/, '').replaceAll(/<attr name="android:lStar"\s*\/>/, '') }
        tmp.mkdirs(); tmp.renameTo(dir)
    }
    ([new File(dir, 'classes.jar')] + ((new File(dir, 'libs').listFiles() ?: []) as List)).findAll { it.exists() }
        .each { add(g, a, v, s, it.name == 'classes.jar' ? null : it.name - '.jar', it) }
    def manifest = new File(dir, 'AndroidManifest.xml').text
    if (new File(dir, 'res').list()) { resDirs << new File(dir, 'res'); packages << (manifest =~ /package="([^"]+)"/)[0][1] }
    activities.addAll(manifest.findAll(/(?s)<activity\b[^>]*?(\/>|>.*?<\/activity>)/))
}
project.resolvedArtifacts = new LinkedHashSet(project.artifacts + added)
["$base/stubs/lib", "$out/generated-sources/r"].each { project.addCompileSourceRoot(it) }
project.addTestCompileSourceRoot("$base/stubs/server")
def kaptOut = new File(out, 'generated-sources/kapt/compile')   // -Dkapt.reuse: kapt skipped, javac keeps its output
if (session.userProperties['kapt.reuse'] && kaptOut.exists()) project.addCompileSourceRoot(kaptOut.path)

// 3. Merged manifest and R/resources.ap_ (only when an input changed).
def mergedManifest = new File(out, 'AndroidManifest.xml'), apk = new File(out, 'resources.ap_')
def res = new File(base, 'src/main/res'), appManifest = new File(base, 'src/main/AndroidManifest.xml')
def assets = new File(base, 'src/main/assets')   // packed into resources.ap_: Robolectric reads assets from there
def stamp = { File f -> def m = f.lastModified(); if (f.directory) f.eachFileRecurse { m = Math.max(m, it.lastModified()) }; m }
if (!apk.exists() || [appManifest, graph, res, assets].any { it.exists() && stamp(it) > apk.lastModified() }) {
    mergedManifest.text = appManifest.text.replace('</application>', activities.join('\n') + '\n</application>')
    def rDir = new File(out, 'generated-sources/r'); rDir.deleteDir(); rDir.mkdirs()
    def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-J', rDir.path,
               '-M', mergedManifest.path, '-I', '/usr/share/android-framework-res/framework-res.apk', '-F', apk.path,
               '--extra-packages', packages.unique().join(':')] + ([res] + resDirs).collectMany { ['-S', it.path] } +
              (assets.exists() ? ['-A', assets.path] : [])
    def p = cmd.execute(); def err = new StringBuffer(); p.consumeProcessErrorStream(err); p.inputStream.text
    if (p.waitFor() != 0) { apk.delete(); throw new RuntimeException("aapt failed:\n$err") }
}

// 4. Robolectric reads the app's resources and assets through this file, as Android's Gradle plugin writes it.
def config = new File(out, 'test-classes/com/android/tools/test_config.properties'); config.parentFile.mkdirs()
config.text = """android_merged_manifest=$mergedManifest.path
android_resource_apk=$apk.path
android_merged_assets=$base/src/main/assets
android_custom_package=com.cylano.ttx
"""

// 5. TLS keys of the stub server (stubs/), trusted by the tests through javax.net.ssl.trustStore.
def tls = new File(out, 'stub-tls'), keytool = "${System.getProperty('java.home')}/bin/keytool"
if (!new File(tls, 'trust.p12').exists()) {
    tls.mkdirs()
    def run = { List args -> def p = ([keytool] + args).execute(null, tls); p.consumeProcessOutput(System.out, System.err)
        if (p.waitFor() != 0) throw new RuntimeException("keytool ${args[0]} failed") }
    run(['-genkeypair', '-keystore', 'server.p12', '-storetype', 'PKCS12', '-storepass', 'changeit', '-alias', 'stub',
         '-keyalg', 'RSA', '-keysize', '2048', '-validity', '3650', '-dname', 'CN=stub',
         '-ext', 'SAN=dns:presence.example,dns:media-host.example,dns:vendor.example,ip:127.0.0.1'])
    run(['-exportcert', '-keystore', 'server.p12', '-storepass', 'changeit', '-alias', 'stub', '-file', 'stub.crt'])
    run(['-importcert', '-noprompt', '-keystore', 'trust.p12', '-storetype', 'PKCS12', '-storepass', 'changeit',
         '-alias', 'stub', '-file', 'stub.crt'])
}
