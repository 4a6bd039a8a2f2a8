/*
 * Menu resource ids of the care plan screens (problem list, problem pages, problem, goal and task
 * editors).
 */
package app.res;

import com.brivitra.rover.R;

public final class CarePlanMenus {
    private CarePlanMenus() {
    }

    public static final int goalEditMenu = R.menu.goalEditMenu;
    public static final int problemListMenu = R.menu.problemListMenu;
    public static final int problem_edit_menu = R.menu.problem_edit_menu;
    public static final int problemsMenu = R.menu.problemsMenu;
    public static final int taskEditMenu = R.menu.taskEditMenu;
}
