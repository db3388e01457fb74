/*
 * Runs four library features once and prints each result: argument masking, guarded class loading,
 * tenant parameters with formatted keys, and nested database hints.
 */
package kd.bos.example;

import kd.bos.base.parameter.NewTenantParamConfig;
import kd.bos.tenant.NewTenantParamUtils;
import kd.bos.util.ClassUtils;
import kd.bos.util.MaskUtil;
import kd.bos.util.dbhint.DBHintContext;

/**
 * Shows a few jobs of the library on its own input. The first argument, if given, is the JSON
 * argument to mask.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        // Without an argument, a built-in JSON object holding a user, a password and a list of ids
        // is masked.
        String argument = args.length > 0 ? args[0] : "{\"user\":\"alice\",\"password\":\"s3cret\",\"ids\":[101,102]}";
        // Uses the configured reserve length, so each key and value keeps that many leading
        // characters before the asterisks.
        System.out.println("masked:   " + MaskUtil.maskArgumentString(argument, MaskUtil.getReserveLength()));

        System.out.println("allowed:  " + ClassUtils.forName("java.util.ArrayList").getName());
        try {
            // ClassUtils refuses classes under kd.bos, so this call throws and the message is
            // printed.
            ClassUtils.forName("kd.bos.util.MaskUtil");
        } catch (RuntimeException e) {
            System.out.println("blocked:  " + e.getMessage());
        }

        NewTenantParamConfig.put("skin-%s.css", "default.css");
        // No skin-blue.css property exists yet, so the default registered under the unformatted
        // pattern is printed.
        System.out.println("default:  " + NewTenantParamUtils.getFormatProperty("skin-%s.css", null, "blue"));
        System.setProperty("skin-blue.css", "blue.css");
        // Once the formatted key is set as a system property, its value wins over the default.
        System.out.println("property: " + NewTenantParamUtils.getFormatProperty("skin-%s.css", null, "blue"));

        try (DBHintContext outer = DBHintContext.createAndSet("T_ORDER", "INDEX(T_ORDER IDX_DATE)")) {
            try (DBHintContext inner = DBHintContext.createAndSet("T_ITEM", "FULL(T_ITEM)")) {
                // Each close undoes its own createAndSet, so the three prints show the hint in
                // force inside, after the inner block, and after both.
                System.out.println("inner:    " + DBHintContext.get());
            }
            System.out.println("outer:    " + DBHintContext.get());
        }
        System.out.println("after:    " + DBHintContext.get());
    }
}
