package cn.valbetor.ant;

import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;

/**
 * Runs a target of example/build.xml in a real Ant project, as the ant command does, and returns
 * what the tasks printed, to standard output and error.
 */
public class AntRunner {

	/** The project of the last run, to look up what its tasks made. */
	public static Project project;

	public static String run(String target, String... properties) {
		project = new Project();
		project.init();
		for (String p : properties) {
			// Each property is split at its first '='. "a=b=c" sets a to "b=c", and a property
			// with no '=' throws.
			int i = p.indexOf('=');
			project.setUserProperty(p.substring(0, i), p.substring(i + 1));
		}
		// User properties are set before the build file is read, so they override that file's
		// property definitions.
		ProjectHelper.configureProject(project, new File("example/build.xml"));
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		// Error output goes to the same buffer, so both streams keep their order.
		System.setErr(System.out);
		try {
			project.executeTarget(target);
		} catch (BuildException e) {
			// The captured output goes into the message, so runFailing can check what was printed
			// before the failure.
			throw new BuildException(buffer + "\n" + e.getMessage(), e);
		} finally {
			System.setOut(out);
			System.setErr(err);
			// The captured output is still shown on the real console once the streams are
			// restored.
			System.out.print(buffer);
		}
		return buffer.toString();
	}

	/** Runs target, which must fail; returns what it printed and its failure message. */
	public static String runFailing(String target, String... properties) {
		try {
			run(target, properties);
		} catch (BuildException e) {
			return e.getMessage();
		}
		// fail throws, so the return below is never reached.
		fail(target + " should fail");
		return null;
	}
}
