/*
 * libmap-lib: the native half of com.netease.intelligent.sweeper.util.MapUtil.
 *
 * findRoomSplitLine(map, columns, rows, roomId, startX, startY, endX, endY) takes the map grid
 * (one byte a cell, cell (x, y) at y * columns + x; a room's cells hold its id, or id + 50 once
 * cleaned) and the line the user drew, in grid cells. It stretches that line across the room:
 * the answer {startX, startY, endX, endY} holds the first and last cells of the room that the line
 * runs through, so the split line reaches the room's border on both sides. It answers null when
 * the drawn line is a point, misses the room, or does not cut off a part the room did not have.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>

#define ARRIVED_OFFSET 50
/* obstacle cells (furniture) that the line may cross inside the room */
#define MAX_GAP_CELLS 3
/* the smaller part of a split room has at least this many cells */
#define MIN_PART_CELLS 4

static int in_room(const jbyte *map, int columns, int rows, int room, int x, int y) {
    if (x < 0 || y < 0 || x >= columns || y >= rows) return 0;
    int v = map[y * columns + x];
    return v == room || v == room + ARRIVED_OFFSET;
}

/* Marks the cells of the line from (x0, y0) to (x1, y1), 8-connected (Bresenham). */
static void draw_line(unsigned char *mask, int columns, int x0, int y0, int x1, int y1) {
    int dx = abs(x1 - x0), sx = x0 < x1 ? 1 : -1;
    int dy = -abs(y1 - y0), sy = y0 < y1 ? 1 : -1;
    int err = dx + dy;
    for (;;) {
        mask[y0 * columns + x0] = 1;
        if (x0 == x1 && y0 == y1) break;
        int e2 = 2 * err;
        if (e2 >= dy) { err += dy; x0 += sx; }
        if (e2 <= dx) { err += dx; y0 += sy; }
    }
}

/* Size of the 4-connected part of the room around (x, y) that the mask does not hold; marks it. */
static int fill(const jbyte *map, unsigned char *mask, int *stack, int columns, int rows, int room,
                int x, int y) {
    int top = 0, size = 0;
    stack[top++] = y * columns + x;
    mask[y * columns + x] = 2;
    while (top > 0) {
        int cell = stack[--top];
        int cx = cell % columns, cy = cell / columns;
        size++;
        const int nx[4] = {cx - 1, cx + 1, cx, cx};
        const int ny[4] = {cy, cy, cy - 1, cy + 1};
        for (int i = 0; i < 4; i++) {
            if (in_room(map, columns, rows, room, nx[i], ny[i]) && !mask[ny[i] * columns + nx[i]]) {
                mask[ny[i] * columns + nx[i]] = 2;
                stack[top++] = ny[i] * columns + nx[i];
            }
        }
    }
    return size;
}

/* The parts of at least MIN_PART_CELLS cells that the room less the line's cells (if any) falls into. */
static int room_parts(const jbyte *map, int columns, int rows, int room, const int *line) {
    size_t cells = (size_t) columns * rows;
    unsigned char *mask = calloc(cells, 1);
    int *stack = malloc(cells * sizeof(int));
    int parts = 0;
    if (mask && stack) {
        if (line) draw_line(mask, columns, line[0], line[1], line[2], line[3]);
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < columns; x++) {
                if (in_room(map, columns, rows, room, x, y) && !mask[y * columns + x]
                    && fill(map, mask, stack, columns, rows, room, x, y) >= MIN_PART_CELLS) {
                    parts++;
                }
            }
        }
    }
    free(mask);
    free(stack);
    return parts;
}

/*
 * Walks the whole line through the drawn points in half-cell steps and keeps the run of room cells
 * (crossing at most MAX_GAP_CELLS obstacle cells) that is nearest to the drawn segment's middle.
 */
int map_find_room_split_line(const jbyte *map, int columns, int rows, int room,
                             int sx, int sy, int ex, int ey, int out[4]) {
    double dx = ex - sx, dy = ey - sy;
    double len = sqrt(dx * dx + dy * dy);
    if (len < 1 || columns <= 0 || rows <= 0) return 0;
    double ux = dx / len, uy = dy / len, step = 0.5;
    /* the line's length inside the map is below the diagonal: walk that far both ways */
    double reach = sqrt((double) columns * columns + (double) rows * rows);
    double middle = len / 2, best_distance = -1;
    int run_first = -1, run_last = -1, have_run = 0, gap = 0;
    double run_t0 = 0, run_t1 = 0;
    int last_x = 0, last_y = 0, first_x = 0, first_y = 0;
    for (double t = -reach; t <= reach + len + step; t += step) {
        int x = (int) lround(sx + ux * t), y = (int) lround(sy + uy * t);
        int inside = t <= reach + len && in_room(map, columns, rows, room, x, y);
        if (inside) {
            if (!have_run) {
                have_run = 1;
                first_x = x;
                first_y = y;
                run_t0 = t;
            }
            last_x = x;
            last_y = y;
            run_t1 = t;
            gap = 0;
            continue;
        }
        int obstacle = x >= 0 && y >= 0 && x < columns && y < rows && map[y * columns + x] == -1;
        if (have_run && obstacle && (gap += 1) <= MAX_GAP_CELLS * 2) continue;
        if (have_run) {
            /* the run's distance from the drawn middle, 0 when it covers it */
            double distance = middle < run_t0 ? run_t0 - middle : middle > run_t1 ? middle - run_t1 : 0;
            if (best_distance < 0 || distance < best_distance) {
                best_distance = distance;
                run_first = first_y * columns + first_x;
                run_last = last_y * columns + last_x;
            }
            have_run = 0;
            gap = 0;
        }
    }
    /* the run must overlap the drawn segment */
    if (best_distance < 0 || best_distance > middle) return 0;
    out[0] = run_first % columns;
    out[1] = run_first / columns;
    out[2] = run_last % columns;
    out[3] = run_last / columns;
    if (out[0] == out[2] && out[1] == out[3]) return 0;
    /* the line splits the room when it adds a part to those the room has without it */
    return room_parts(map, columns, rows, room, out) > room_parts(map, columns, rows, room, NULL);
}

JNIEXPORT jintArray JNICALL
Java_com_netease_intelligent_sweeper_util_MapUtil_findRoomSplitLine(
        JNIEnv *env, jobject thiz, jbyteArray mapData, jint columns, jint rows, jint roomId,
        jint startX, jint startY, jint endX, jint endY) {
    (void) thiz;
    if (mapData == NULL || columns <= 0 || rows <= 0
        || (*env)->GetArrayLength(env, mapData) < (jlong) columns * rows) {
        return NULL;
    }
    jbyte *map = (*env)->GetByteArrayElements(env, mapData, NULL);
    if (map == NULL) return NULL;
    int line[4];
    int found = map_find_room_split_line(map, columns, rows, roomId, startX, startY, endX, endY, line);
    (*env)->ReleaseByteArrayElements(env, mapData, map, JNI_ABORT);
    if (!found) return NULL;
    jintArray result = (*env)->NewIntArray(env, 4);
    if (result != NULL) (*env)->SetIntArrayRegion(env, result, 0, 4, line);
    return result;
}
