import java.io.IOException;

import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapred.FileInputFormat;
import org.apache.hadoop.mapred.FileOutputFormat;
import org.apache.hadoop.mapred.JobClient;
import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.mapred.lib.LongSumReducer;

/**
 * Starts the spam count: args[0] is the input path, args[1] the output path.
 * Each record is one mail header; headers are separated by an empty line.
 */
public class CountDriver {

    public static void main(String[] args) throws IOException {
        JobConf conf = new JobConf(CountDriver.class);
        conf.setJobName("spamcount");

        conf.setMapperClass(CountMapper.class);
        // LongSumReducer adds LongWritable values per key, so the output value class must stay
        // LongWritable.
        conf.setReducerClass(LongSumReducer.class);
        conf.setOutputKeyClass(Text.class);
        conf.setOutputValueClass(LongWritable.class);
        // Splits input at blank lines so that one record holds a whole header, not a single line.
        conf.set("textinputformat.record.delimiter", "\n\n");

        FileInputFormat.setInputPaths(conf, new Path(args[0]));
        FileOutputFormat.setOutputPath(conf, new Path(args[1]));

        JobClient.runJob(conf);
    }
}
