package com.day.qa.test.selenium.testrunner;

import com.thoughtworks.selenium.webdriven.ElementFinder;
import com.thoughtworks.selenium.webdriven.JavascriptLibrary;
import com.thoughtworks.selenium.webdriven.WebDriverBackedSelenium;

import org.openqa.selenium.Dimension;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Actions;

/**
 * WebDriverBackedSelenium with the commands the tests use that it does not support:
 * contextMenu, contextMenuAt and selectFrame with a "css=" locator.
 */
public class WebDriverSelenium extends WebDriverBackedSelenium {

    private final WebDriver driver;

    /**
     * Turns Selenium RC locator strings such as "css=..." and "id=..." into WebElements.
     */
    private final ElementFinder finder = new ElementFinder(new JavascriptLibrary());

    /**
     * Wraps the driver; relative opens are resolved against baseUrl.
     */
    public WebDriverSelenium(WebDriver driver, String baseUrl) {
        super(driver, baseUrl);
        // Kept because contextMenu, contextMenuAt and selectFrame drive WebDriver directly.
        this.driver = driver;
    }

    /**
     * Right-clicks the element.
     */
    public void contextMenu(String locator) {
        new Actions(driver).contextClick(finder.findElement(driver, locator)).perform();
    }

    /**
     * Right-clicks the element at "x,y", counted from its top left corner.
     */
    public void contextMenuAt(String locator, String coordString) {
        WebElement element = finder.findElement(driver, locator);
        // Precondition: the string is "x,y" with two integers. A missing y throws
        // ArrayIndexOutOfBoundsException, and text that is not a number throws
        // NumberFormatException.
        String[] xy = coordString.split(",");
        // WebDriver counts offsets from the centre of the element.
        Dimension size = element.getSize();
        // Example: "1,1" on a 200x100 element gives the offset (-99,-49) from the centre. Widths
        // are halved with integer division, so an odd width of 201 gives 100.
        int x = Integer.parseInt(xy[0].trim()) - size.getWidth() / 2;
        int y = Integer.parseInt(xy[1].trim()) - size.getHeight() / 2;
        new Actions(driver).moveToElement(element, x, y).contextClick().perform();
    }

    /**
     * Selects the frame element a "css=" locator finds; other locators as before.
     */
    public void selectFrame(String locator) {
        // Only "css=" locators go to the frame element itself; names, indexes and "relative=top"
        // are left to the parent class.
        if (locator.startsWith("css=")) {
            driver.switchTo().frame(finder.findElement(driver, locator));
        } else {
            super.selectFrame(locator);
        }
    }
}
