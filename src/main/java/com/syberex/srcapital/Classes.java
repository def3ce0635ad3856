package com.syberex.srcapital;

import java.util.List;

/**
 * One class name with its sections, as shown in the admin class spinner.
 */
public class Classes {
    private String className;
    private List<String> sections;

    public Classes(String className, List<String> sections) {
        this.className = className;
        this.sections = sections;
    }

    public String getClassName() {
        return className;
    }

    public List<String> getSections() {
        return sections;
    }

    /** The class name, which ClassAdapter shows. */
    @Override
    public String toString() {
        return className;
    }
}
