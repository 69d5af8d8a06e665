package code.solution.util.location;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131820916;

        private string() {
        }
    }
}
