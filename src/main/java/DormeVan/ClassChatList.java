/*
 * Holds one chat row: the user's message with its formatted time, and the reply with its time. All
 * four are strings, and ChatFragment's adapter shows each one or hides it when it is empty.
 */
package DormeVan;

public class ClassChatList {

    public String problem, problemdate, solution, solutiondate;

    public ClassChatList(String problem, String problemdate, String solution, String solutiondate) {
        this.problem = problem;
        this.problemdate = problemdate;
        this.solution = solution;
        this.solutiondate = solutiondate;
    }

    public String getProblem() {
        return problem;
    }

    public String getProblemdate() {
        return problemdate;
    }

    public String getSolution() {
        return solution;
    }

    public String getSolutiondate() {
        return solutiondate;
    }
}
