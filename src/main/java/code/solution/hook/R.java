package code.solution.hook;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int colorAccent = 2131099851;
        public static final int colorPrimary = 2131099852;
        public static final int colorPrimaryDark = 2131099853;

        private color() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131623936;
        public static final int ic_launcher_round = 2131623939;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int app_name = 2131820916;

        private string() {
        }
    }

    public static final class style {
        public static final int AppTheme = 2131886096;

        private style() {
        }
    }
}
