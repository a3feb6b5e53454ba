/*
 * Describes an option: builds Option instances, gives its name, default and required flag, and
 * validates values against an error list.
 */
package com.valmeto.pcsf.common.options;

import com.valmeto.pcsf.metadata.Option;

import java.util.List;

public interface OptionDef {

    Option createOption();

    String getName();

    String defaultValue();

    boolean isRequired();

    boolean validate(Option option, String name,
            List errors);

    boolean isValid(String value);
}
