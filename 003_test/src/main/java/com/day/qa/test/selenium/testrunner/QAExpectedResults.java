package com.day.qa.test.selenium.testrunner;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The results a QA test expects. Documentation for the QA report, put on the test class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface QAExpectedResults {

    /**
     * RUNTIME retention lets this text be read from the class by reflection.
     */
    String value();
}
