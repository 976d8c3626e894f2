package com.wellabex.afg.rose_pay.Model;

import java.util.List;

/**
 * A service category: its title and the services shown in its grid.
 */
public class ParentModelClass {
    String title;
    List<ChildModelClass> childModelClassList;

    public ParentModelClass(String title, List<ChildModelClass> childModelClassList) {
        this.title = title;
        this.childModelClassList = childModelClassList;
    }

    public String getTitle() {
        return title;
    }

    public List<ChildModelClass> getChildModelClassList() {
        return childModelClassList;
    }
}
