import com.yn.supplier.common.util.QiNiuFileUtils;
import com.yn.supplier.common.util.YnbbcSmsUtils;

import java.util.Arrays;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.io.support.ResourcePropertySource;

/**
 * A service's part: component-scan the util package with its settings, then send, check and remove
 * a verification code for the mobile in args[0], send it a message, and upload each further argument.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        try (var context = new AnnotationConfigApplicationContext()) {
            // The settings must be in place before refresh(), which creates the scanned util
            // beans; addFirst puts them ahead of every other property source.
            context.getEnvironment().getPropertySources()
                    .addFirst(new ResourcePropertySource("file:example/application.properties"));
            context.scan("com.yn.supplier.common.util");
            context.refresh();

            var mobile = args[0];
            var code = YnbbcSmsUtils.sendSmsVcode(mobile);
            System.out.println("sendSmsVcode: " + code);
            System.out.println("checkSmsVCode(right code): " + YnbbcSmsUtils.checkSmsVCode(mobile, code));
            // Adding one and wrapping at a million always gives another six-digit code, for
            // example "999999" becomes "000000". This assumes a numeric code; otherwise parseInt
            // throws.
            var wrongCode = String.format("%06d", (Integer.parseInt(code) + 1) % 1_000_000);
            System.out.println("checkSmsVCode(wrong code): " + YnbbcSmsUtils.checkSmsVCode(mobile, wrongCode));
            YnbbcSmsUtils.sendSms(mobile, "您的订单已发货");
            System.out.println("sendSms: sent");
            YnbbcSmsUtils.removeSmsVcode(mobile);
            System.out.println("removeSmsVcode: removed");

            // The arguments after the mobile are the files to upload. The range is empty when only
            // a mobile is given.
            for (var path : Arrays.copyOfRange(args, 1, args.length)) {
                System.out.println("upload(" + path + "): " + QiNiuFileUtils.upload(path));
            }
        }
    }
}
