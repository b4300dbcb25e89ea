import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;
import org.w3c.dom.Document;

/**
 * Runs one of the programs as its own process, from the README's command line, in a fresh folder
 * holding a copy of the sample site.
 */
public class ProgramRun {
	public final File dir;
	public final File site;
	public String output = "";

	public ProgramRun() throws IOException {
		dir = Files.createTempDirectory("site").toFile();
		site = new File(dir, "site.txt");
		Files.copy(Paths.get("stubs/sample-site.txt"), site.toPath());
	}

	/** Replaces text in the site file, e.g. to change a unit's setting. */
	public void edit(String from, String to) throws IOException {
		String text = siteText();
		if (!text.contains(from))
			throw new IllegalArgumentException("site has no " + from);
		Files.write(site.toPath(), text.replace(from, to).getBytes(StandardCharsets.UTF_8));
	}

	/** Runs the program and returns its exit status; its standard output is kept in output. */
	public int run(String program, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.add("-Dsite.file=" + site.getAbsolutePath());
		cmd.add(program);
		for (String a : args)
			cmd.add(a);
		File log = new File(dir, program + ".log");
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(log).start();
		if (!p.waitFor(180, TimeUnit.SECONDS)) {
			p.destroyForcibly();
			throw new AssertionError(program + " did not end");
		}
		output = new String(Files.readAllBytes(log.toPath()), StandardCharsets.ISO_8859_1);
		return p.exitValue();
	}

	public String siteText() throws IOException {
		return new String(Files.readAllBytes(site.toPath()), StandardCharsets.UTF_8);
	}

	/** The site file's line that starts with that text (after indentation), or null. */
	public String siteLine(String start) throws IOException {
		for (String l : siteText().split("\n"))
			if (l.trim().startsWith(start))
				return l.trim();
		return null;
	}

	/** The XML file written in the run folder, without the declaration and whitespace between tags. */
	public String xml(String name) throws IOException {
		String s = new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.ISO_8859_1);
		return s.replaceAll("<\\?xml[^>]*\\?>", "").replaceAll(">\\s+<", "><").trim();
	}

	/** An XPath expression evaluated on an XML file of the run folder. */
	public String xpath(String name, String expr) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(dir, name));
		return XPathFactory.newInstance().newXPath().evaluate(expr, doc);
	}

	public String[] lockFiles() {
		return dir.list((d, n) -> n.endsWith(".d"));
	}
}
