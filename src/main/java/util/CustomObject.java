package util;

/**
 * One list row: the screens fill the props they show, and the adapters and the printing read them.
 * A prop that is never assigned stays null.
 */
public class CustomObject {

    public String prop1, prop2, prop3, prop4, prop5, prop6, prop7, prop8, prop9;

    public String getProp1() {
        return prop1;
    }

    public String getProp2() {
        return prop2;
    }

    public String getProp3() {
        return prop3;
    }

    public String getProp4() {
        return prop4;
    }

    public String getProp5() {
        return prop5;
    }

    public String getProp6() {
        return prop6;
    }

    public String getProp7() {
        return prop7;
    }

    public String getProp8() {
        return prop8;
    }

    public String getProp9() {
        return prop9;
    }
}
