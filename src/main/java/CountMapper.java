/*
 * Counts spam mails per recipient in a Hadoop map step, where each input value is one mail header.
 * Each call bumps INPUT_MAILS, then checks the first spam-label line and pulls the first address
 * from the first To: line. When both succeed, it emits that address with a count of one and bumps
 * MATCH_MAILS.
 */
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapred.MapReduceBase;
import org.apache.hadoop.mapred.Mapper;
import org.apache.hadoop.mapred.OutputCollector;
import org.apache.hadoop.mapred.Reporter;

public class CountMapper 
    extends MapReduceBase
    implements Mapper<LongWritable, Text, Text, LongWritable> {

    static enum Counters {INPUT_MAILS, MATCH_MAILS};

    /**
     * Only the first spam-label line counts, and its value must be exactly "spam" in any case;
     * "spam-ish" fails because the whole value, blanks around it aside, is compared.
     */
    private static final Pattern labelPattern
        = Pattern.compile("^spam-label:\\s*(.*?)\\s*$",
                          Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);

    /**
     * Only the first To: line is read, and group 1 holds the rest of that line.
     */
    private static final Pattern toPattern
        = Pattern.compile("^to:\\s*(.*)$",
                          Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);

    private static final Pattern addrPattern
        = Pattern.compile("[^<>,;@]+@[^<>,;@]+");

    /**
     * Both objects are shared across map calls, and text is reset before each collect.
     */
    private static final LongWritable one = new LongWritable(1);
    private Text text = new Text();

    public void map(LongWritable key, Text value, 
                    OutputCollector<Text, LongWritable> output, 
                    Reporter reporter) throws IOException {
        String header = value.toString();

        reporter.incrCounter(Counters.INPUT_MAILS, 1);

        // Spam mails whose header has no usable address emit nothing and are left out of
        // MATCH_MAILS.
        if (isSpam(header))  {
            String addr = getToAddr(header);
            if (addr != null)   {
                text.set(addr);
                output.collect(text, one);
                reporter.incrCounter(Counters.MATCH_MAILS, 1);
            }
        }
    }

    private boolean isSpam(String header)   {
        Matcher matcher = labelPattern.matcher(header);

        if (matcher.find() && matcher.group(1).equalsIgnoreCase("spam"))
            return true;
        else
            return false;
    }

    private String getToAddr(String header) {
        Matcher toMatcher = toPattern.matcher(header);
            
        if (toMatcher.find())   {
            String addr = toMatcher.group(1);
            Matcher addrMatcher = addrPattern.matcher(addr);

            if (addrMatcher.find()) {
                return addrMatcher.group();
            } else
                return null;
        } else
            return null;
    }
}
