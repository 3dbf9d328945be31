/*
 * Image work shared by the stand-ins of the face engine, sex-lib.c and live-lib.c (included by
 * them and, for fi_cosine, by AiCore.c and face_feature_tool-lib.c; not a library of its own).
 * Plain and deterministic:
 * - a face is the bounding box of the pixels whose colour stands out from the mean colour of the
 *   image's border; its score is 0.5 + half the share of standing-out pixels inside the box;
 * - its five landmarks (eyes, nose tip, mouth corners) sit at fixed places inside the box, so the
 *   box can be found again from them;
 * - contrast is the standard deviation of the luminance in the middle half of a box, over 48, at
 *   most 1: a sharp face scores near 1, a flat one 0.
 * NV21 is read as full-range BT.601 (JFIF), as Android's camera and YuvImage use.
 * Two features compare by their cosine similarity (fi_cosine).
 */
#include <math.h>
#include <stdlib.h>

#define FI_DIFF 40 /* a channel differing from the border colour by more than this stands out */

typedef struct { int x0, y0, x1, y1; float score; } fi_box; /* x1, y1 exclusive, as Rect */

/* left eye, right eye, nose tip, left and right mouth corner: x, y as shares of the box */
static const float FI_LM[10] = {0.30f, 0.35f, 0.70f, 0.35f, 0.50f, 0.55f, 0.35f, 0.75f, 0.65f, 0.75f};

static int fi_luma(int p)
{
    return (77 * ((p >> 16) & 255) + 150 * ((p >> 8) & 255) + 29 * (p & 255)) >> 8;
}

static int fi_stands_out(int p, const int bg[3])
{
    for (int c = 0; c < 3; c++) {
        if (abs(((p >> (16 - 8 * c)) & 255) - bg[c]) > FI_DIFF) return 1;
    }
    return 0;
}

/* 1 and the box when a face of at least min_side on both sides is found, else 0 */
static int fi_detect(const int *px, int w, int h, int min_side, fi_box *box)
{
    if (px == NULL || w < 3 || h < 3) return 0;
    long sum[3] = {0, 0, 0}, n = 0;
    for (int y = 0; y < h; y++) {
        int step = (y == 0 || y == h - 1) ? 1 : w - 1;
        for (int x = 0; x < w; x += step, n++) {
            for (int c = 0; c < 3; c++) sum[c] += (px[y * w + x] >> (16 - 8 * c)) & 255;
        }
    }
    int bg[3] = {(int) (sum[0] / n), (int) (sum[1] / n), (int) (sum[2] / n)};
    int x0 = w, y0 = h, x1 = -1, y1 = -1;
    long hits = 0;
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            if (!fi_stands_out(px[y * w + x], bg)) continue;
            hits++;
            if (x < x0) x0 = x;
            if (x > x1) x1 = x;
            if (y < y0) y0 = y;
            if (y > y1) y1 = y;
        }
    }
    if (x1 < 0 || x1 - x0 + 1 < min_side || y1 - y0 + 1 < min_side) return 0;
    box->x0 = x0; box->y0 = y0; box->x1 = x1 + 1; box->y1 = y1 + 1;
    box->score = 0.5f + 0.5f * (float) hits / (float) ((long) (x1 - x0 + 1) * (y1 - y0 + 1));
    return 1;
}

static void fi_landmarks(const fi_box *b, int lm[10])
{
    for (int i = 0; i < 10; i += 2) {
        lm[i] = b->x0 + (int) (FI_LM[i] * (b->x1 - b->x0));
        lm[i + 1] = b->y0 + (int) (FI_LM[i + 1] * (b->y1 - b->y0));
    }
}

/* the box whose landmarks these are: from the eyes and the mouth corners; 0 when they make none */
static int fi_box_from_landmarks(float lex, float ley, float rex, float rey, float mly, float mry, fi_box *b)
{
    float w = (rex - lex) / (FI_LM[2] - FI_LM[0]);
    float h = ((mly + mry) - (ley + rey)) / 2 / (FI_LM[7] - FI_LM[1]);
    if (w < 2 || h < 2) return 0;
    b->x0 = (int) lroundf(lex - FI_LM[0] * w);
    b->y0 = (int) lroundf((ley + rey) / 2 - FI_LM[1] * h);
    b->x1 = b->x0 + (int) lroundf(w);
    b->y1 = b->y0 + (int) lroundf(h);
    b->score = 1;
    return 1;
}

/* contrast of the middle half of the box x, y, bw, bh (clipped to the image) */
static float fi_contrast(const int *px, int w, int h, int x, int y, int bw, int bh)
{
    int x0 = x + bw / 4, y0 = y + bh / 4, x1 = x + bw - bw / 4, y1 = y + bh - bh / 4;
    if (x0 < 0) x0 = 0;
    if (y0 < 0) y0 = 0;
    if (x1 > w) x1 = w;
    if (y1 > h) y1 = h;
    if (px == NULL || x1 <= x0 || y1 <= y0) return 0;
    double s = 0, s2 = 0, n = (double) (x1 - x0) * (y1 - y0);
    for (int j = y0; j < y1; j++) {
        for (int i = x0; i < x1; i++) {
            int l = fi_luma(px[j * w + i]);
            s += l;
            s2 += (double) l * l;
        }
    }
    double var = s2 / n - (s / n) * (s / n);
    double c = var > 0 ? sqrt(var) / 48 : 0;
    return c > 1 ? 1 : (float) c;
}

static int fi_clamp(int v)
{
    return v < 0 ? 0 : v > 255 ? 255 : v;
}

/*
 * ARGB pixels of an NV21 frame cols wide and rows high, turned clockwise by deg (0, 90, 180, 270;
 * any other value counts as 0) and scaled by scale (nearest pixel); *w, *h get its size. NULL when
 * the data is shorter than the frame or the result would be empty. The caller frees it.
 */
static int *fi_nv21_argb(const unsigned char *d, long len, int cols, int rows, int deg, float scale, int *w, int *h)
{
    deg = ((deg % 360) + 360) % 360;
    if (deg % 90 != 0) deg = 0;
    if (d == NULL || cols <= 0 || rows <= 0 || len < (long) cols * rows * 3 / 2) return NULL;
    int rw = (deg == 90 || deg == 270) ? rows : cols, rh = (deg == 90 || deg == 270) ? cols : rows;
    int ow = (int) (rw * scale), oh = (int) (rh * scale);
    if (ow < 1 || oh < 1) return NULL;
    int *out = malloc(sizeof(int) * (size_t) ow * oh);
    if (out == NULL) return NULL;
    for (int oy = 0; oy < oh; oy++) {
        for (int ox = 0; ox < ow; ox++) {
            int sx = (int) (ox / scale), sy = (int) (oy / scale), c, r;
            if (sx >= rw) sx = rw - 1;
            if (sy >= rh) sy = rh - 1;
            switch (deg) {
                case 90: c = sy; r = rows - 1 - sx; break;
                case 180: c = cols - 1 - sx; r = rows - 1 - sy; break;
                case 270: c = cols - 1 - sy; r = sx; break;
                default: c = sx; r = sy;
            }
            int Y = d[(long) r * cols + c];
            long vu = (long) cols * rows + (long) (r / 2) * cols + (c & ~1);
            int V = d[vu] - 128, U = d[vu + 1] - 128;
            int R = fi_clamp(Y + ((359 * V) >> 8));
            int G = fi_clamp(Y - ((88 * U + 183 * V) >> 8));
            int B = fi_clamp(Y + ((454 * U) >> 8));
            out[(long) oy * ow + ox] = (int) (0xFF000000u | (unsigned) (R << 16 | G << 8 | B));
        }
    }
    *w = ow;
    *h = oh;
    return out;
}

static float fi_cosine(const float *a, const float *b, int n)
{
    double ab = 0, aa = 0, bb = 0;
    for (int k = 0; k < n; k++) {
        ab += (double) a[k] * b[k];
        aa += (double) a[k] * a[k];
        bb += (double) b[k] * b[k];
    }
    return aa > 0 && bb > 0 ? (float) (ab / sqrt(aa * bb)) : 0;
}
