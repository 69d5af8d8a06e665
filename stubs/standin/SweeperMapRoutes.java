// Stand-in for the robot vacuum's map file store (part of the app's server stand-in): serves the
// zlib-compressed little-endian map files that the sweeper's MapDataParser reads, built from a
// small grid of two rooms joined by a door, with the charger, the robot, one virtual wall and one
// clean area. GET <server>/sweeper/map/<name>.map and the map mocker's
// <server>/sweeper/mock/data_<n>.map answer that file; no sign-in needed (the app downloads it with
// a plain URLConnection). The robot's state (pose and track, walls, areas) lives in MAP, which the
// sweeper routes change as the robot moves; the track's cells are marked cleaned in the file's grid.
package standin;

import com.sun.net.httpserver.HttpExchange;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

public final class SweeperMapRoutes {
    /** The context that AppServer hands to serve(). */
    public static final String PATH = "/sweeper/";

    /** The map's grid: 40 x 24 cells of 0.1 m, room 10 on the left, room 11 on the right. */
    public static final int WIDTH = 40, HEIGHT = 24, ROOM_A = 10, ROOM_B = 11;
    public static final float RESOLUTION = 0.1f, MIN_X = -2f, MIN_Y = -1.2f;

    /** The robot's map state. */
    public static final class MapState {
        public int mapId = 1;
        public int poseId = 0;
        public float robotX = 0.5f, robotY = 0f, robotPhi = 0f;
        public float chargerX = -1.5f, chargerY = 0f, chargerPhi = 0f;
        /** Each a list of corner points {x0, y0, x1, y1, ...} in metres. */
        public final List<float[]> walls = new ArrayList<>();
        public final List<float[]> areas = new ArrayList<>();
        public final List<int[]> selectedRooms = new ArrayList<>();
        /** The robot's poses {x, y} since the map was made new: its track. */
        public final List<float[]> track = new ArrayList<>();
        /** The rooms' names (setMapInfo), and whether the two rooms were merged into the first (mergeMap; splitMap parts them again). */
        public final String[] roomNames = {"客厅", "卧室"};
        public boolean merged;
        /** How often the map was made new: a drive begun before that does not move the new robot. */
        int resets;

        MapState() {
            reset();
        }

        /** The map as new: the robot beside the charger, one wall, one area, the rooms as first named. */
        synchronized void reset() {
            resets++;
            poseId = 0;
            robotX = 0.5f;
            robotY = 0f;
            robotPhi = 0f;
            walls.clear();
            areas.clear();
            selectedRooms.clear();
            track.clear();
            track.add(new float[] {robotX, robotY});
            walls.add(new float[] {-1.6f, 0.8f, -1.0f, 0.8f, -1.0f, 0.9f, -1.6f, 0.9f});
            areas.add(new float[] {0.6f, -0.6f, 1.2f, -0.6f, 1.2f, 0f, 0.6f, 0f});
            roomNames[0] = "客厅";
            roomNames[1] = "卧室";
            merged = false;
        }
    }

    public static final MapState MAP = new MapState();

    private SweeperMapRoutes() {
    }

    /** The URL of the current map file on the given server. */
    public static String url(String server) {
        return server + PATH + "map/" + MAP.mapId + "_" + MAP.poseId + ".map";
    }

    static void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] out;
        int status = 200;
        if (path.endsWith(".map") && (path.startsWith(PATH + "map/") || path.startsWith(PATH + "mock/"))) {
            synchronized (MAP) {
                out = compressed(MAP);
            }
        } else {
            status = 404;
            out = new byte[0];
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.getResponseHeaders().set("ETag", "\"" + MAP.mapId + "-" + MAP.poseId + "\"");
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The grid: walls round both rooms, a dividing wall at x = 20 with a door, rooms' cells. */
    public static byte[] grid() {
        return grid(false);
    }

    static byte[] grid(boolean merged) {
        byte[] grid = new byte[WIDTH * HEIGHT];
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                byte v;
                if (x < 2 || y < 2 || x >= WIDTH - 2 || y >= HEIGHT - 2) {
                    v = 0;
                } else if (x == 2 || y == 2 || x == WIDTH - 3 || y == HEIGHT - 3 || (x == 20 && (y < 10 || y > 13))) {
                    v = -1;
                } else if (x == 20) {
                    v = 1;
                } else {
                    v = (byte) (x < 20 || merged ? ROOM_A : ROOM_B);
                }
                grid[y * WIDTH + x] = v;
            }
        }
        return grid;
    }

    /** The whole map file, uncompressed. */
    public static byte[] file(MapState s) {
        Writer w = new Writer();
        // status, map data, history, charger, wall, area, (spot: none), robot | plan, room matrix,
        // selected rooms, room chain (none)
        w.bytes(new byte[] {(byte) 0xBF, (byte) (0x01 | 0x08 | 0x10), 0, 0});
        w.ints(s.mapId, 0, 1, 100, 0, 0, 0, 0, 0, 0, 0);
        w.ints(s.mapId, 1, 0, WIDTH, HEIGHT);
        w.floats(MIN_X, MIN_Y, MIN_X + WIDTH * RESOLUTION, MIN_Y + HEIGHT * RESOLUTION, RESOLUTION);
        w.bytes(swept(grid(s.merged), s.track));
        w.ints(s.mapId, s.poseId, s.track.size());
        for (float[] pose : s.track) {
            w.bytes(new byte[] {1});
            w.floats(pose[0], pose[1]);
        }
        w.ints(s.mapId);
        w.floats(s.chargerX, s.chargerY, s.chargerPhi);
        shapes(w, s, s.walls, 1);
        shapes(w, s, s.areas, 1);
        w.ints(s.mapId, s.poseId);
        w.bytes(new byte[] {1});
        w.floats(s.robotX, s.robotY, s.robotPhi);
        // plan: first room id, map version, system flag, one map info item
        byte[] mapName = "我的家".getBytes(StandardCharsets.UTF_8);
        w.ints(ROOM_A);
        w.shorts((short) 1);
        w.bytes(new byte[] {0, 1});
        w.ints(s.mapId);
        w.bytes(new byte[] {(byte) mapName.length});
        w.bytes(mapName);
        // rooms
        w.ints(0, s.merged ? 1 : 2);
        room(w, ROOM_A, s.roomNames[0], -0.3f, 0f);
        if (!s.merged) {
            room(w, ROOM_B, s.roomNames[1], 1.3f, 0f);
        }
        // one cleaning plan: id, name, no areas, the two rooms' types
        byte[] planName = "默认".getBytes(StandardCharsets.UTF_8);
        w.bytes(new byte[] {1});
        w.ints(7);
        w.bytes(new byte[] {(byte) planName.length});
        w.bytes(planName);
        w.ints(0, 0, 0, s.merged ? 1 : 2);
        w.bytes(s.merged ? new byte[] {ROOM_A, 1} : new byte[] {ROOM_A, 1, ROOM_B, 2});
        // room matrix (adjacency), then the selected rooms (count, 50 ids)
        w.bytes(s.merged ? new byte[] {0} : new byte[] {0, 1, 1, 0});
        w.ints(s.mapId);
        byte[] selected = new byte[51];
        selected[0] = (byte) s.selectedRooms.size();
        for (int i = 0; i < s.selectedRooms.size(); i++) {
            selected[i + 1] = (byte) s.selectedRooms.get(i)[0];
        }
        w.bytes(selected);
        return w.out.toByteArray();
    }

    /** The grid with the room cells the track passed marked cleaned (room id + 50). */
    private static byte[] swept(byte[] grid, List<float[]> track) {
        for (int i = 1; i < track.size(); i++) {
            float[] a = track.get(i - 1), b = track.get(i);
            for (float t = 0; t <= 1; t += 0.25f) {
                int x = Math.round((a[0] + (b[0] - a[0]) * t - MIN_X) / RESOLUTION);
                int y = Math.round((a[1] + (b[1] - a[1]) * t - MIN_Y) / RESOLUTION);
                if (grid[y * WIDTH + x] >= ROOM_A && grid[y * WIDTH + x] < 60) {
                    grid[y * WIDTH + x] += 50;
                }
            }
        }
        return grid;
    }

    private static void shapes(Writer w, MapState s, List<float[]> shapes, int type) {
        w.ints(s.mapId, 0, shapes.size());
        for (int i = 0; i < shapes.size(); i++) {
            float[] points = shapes.get(i);
            w.ints(i + 1, type, points.length / 2);
            float[] ten = new float[20];
            System.arraycopy(points, 0, ten, 0, Math.min(points.length, 20));
            w.floats(ten);
        }
    }

    private static void room(Writer w, int id, String name, float x, float y) {
        byte[] bytes = name.getBytes(StandardCharsets.UTF_8);
        w.bytes(new byte[] {(byte) id, (byte) bytes.length});
        w.bytes(bytes);
        w.bytes(new byte[] {0});
        w.floats(x, y);
    }

    public static byte[] compressed(MapState s) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (DeflaterOutputStream zip = new DeflaterOutputStream(out)) {
            zip.write(file(s));
        }
        return out.toByteArray();
    }

    private static final class Writer {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();

        private ByteBuffer buffer(int size) {
            return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        }

        void bytes(byte[] b) {
            out.write(b, 0, b.length);
        }

        void ints(int... values) {
            ByteBuffer b = buffer(values.length * 4);
            for (int v : values) b.putInt(v);
            bytes(b.array());
        }

        void shorts(short... values) {
            ByteBuffer b = buffer(values.length * 2);
            for (short v : values) b.putShort(v);
            bytes(b.array());
        }

        void floats(float... values) {
            ByteBuffer b = buffer(values.length * 4);
            for (float v : values) b.putFloat(v);
            bytes(b.array());
        }
    }
}
