/*
 * Tests the spam count two ways: end to end, by writing mail headers to a temporary folder,
 * running CountDriver's job and reading its output file; and in isolation, by feeding headers to
 * CountMapper with a mocked Reporter and OutputCollector and checking what it emits and which
 * counters it bumps.
 */
import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.*;

import java.io.File;
import java.nio.file.Files;

import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapred.OutputCollector;
import org.apache.hadoop.mapred.Reporter;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CountTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void countsSpamPerAddress() throws Exception {
        File in = tmp.newFolder("in");
        // Headers are joined by a blank line, the same record delimiter the driver sets, so each
        // header becomes one record.
        Files.write(new File(in, "mails").toPath(), String.join("\n\n",
            "To: Bob <bob@example.com>\nSpam-Label: spam",
            "SPAM-LABEL: SPAM\nTo: bob@example.com, carol@example.com",
            "To: dave@example.com\nSpam-Label: ham",
            "To: erin@example.com\nSpam-Label: ham\nSpam-Label: spam",
            "To: carol@example.com\nSpam-Label: spam-ish",
            "Spam-Label: spam").getBytes());
        // The out folder is not created, because the job's output path must not exist before it
        // runs.
        String out = tmp.getRoot() + "/out";
        CountDriver.main(new String[] {in.getPath(), out});
        // Only bob appears, with a count of two, so every other header must yield no output line.
        assertEquals("bob@example.com\t2\n",
                     new String(Files.readAllBytes(new File(out, "part-00000").toPath())));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void countsEveryMailButMatchesOnlyEmitted() throws Exception {
        Reporter reporter = mock(Reporter.class);
        OutputCollector<Text, LongWritable> output = mock(OutputCollector.class);
        CountMapper mapper = new CountMapper();
        for (String header : new String[] {"To: a@example.com\nSpam-Label: spam",
                                           "To: a@example.com\nSpam-Label: ham",
                                           "Spam-Label: spam"})
            mapper.map(null, new Text(header), output, reporter);
        verify(output).collect(new Text("a@example.com"), new LongWritable(1));
        // All three headers count as input mails, but only the first one is collected and counted
        // as a match.
        verify(reporter, times(3)).incrCounter(CountMapper.Counters.INPUT_MAILS, 1);
        verify(reporter).incrCounter(CountMapper.Counters.MATCH_MAILS, 1);
    }
}
