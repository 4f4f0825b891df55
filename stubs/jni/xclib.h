/*
 * Stand-in for the maker's native number libraries (hwklop, hwkxcm), shared part.
 * The data are plain text files in the lib dir given to Init. Each starts with a header line
 * "#XCLIB <version>"; every other line is one entry, fields separated by a tab.
 */
#ifndef XCLIB_H
#define XCLIB_H

#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
	char **keys;
	char **values;
	int count;
} xclib_table;

/* Reads the version from the header line; -1 when the file is missing or has no header. */
static int xclib_version(const char *path)
{
	int version = -1;
	FILE *f = fopen(path, "r");
	if (f == NULL)
		return -1;
	if (fscanf(f, "#XCLIB %d", &version) != 1)
		version = -1;
	fclose(f);
	return version;
}

static void xclib_free(xclib_table *t)
{
	for (int i = 0; i < t->count; i++) {
		free(t->keys[i]);
		free(t->values[i]);
	}
	free(t->keys);
	free(t->values);
	t->keys = NULL;
	t->values = NULL;
	t->count = 0;
}

/* Loads "<dir>/<name>" into t; returns 0 when the file is missing. */
static int xclib_load(xclib_table *t, const char *dir, const char *name)
{
	char path[4096], line[1024];
	int cap = 0;
	xclib_free(t);
	snprintf(path, sizeof(path), "%s/%s", dir, name);
	FILE *f = fopen(path, "r");
	if (f == NULL)
		return 0;
	while (fgets(line, sizeof(line), f) != NULL) {
		line[strcspn(line, "\r\n")] = 0;
		if (line[0] == '#' || line[0] == 0)
			continue;
		char *tab = strchr(line, '\t');
		if (tab != NULL)
			*tab++ = 0;
		if (t->count == cap) {
			cap = cap ? cap * 2 : 64;
			t->keys = realloc(t->keys, cap * sizeof(char *));
			t->values = realloc(t->values, cap * sizeof(char *));
		}
		t->keys[t->count] = strdup(line);
		t->values[t->count] = strdup(tab ? tab : "");
		t->count++;
	}
	fclose(f);
	return 1;
}

/* The digits of a number without separators and without the 86 country code. */
static void xclib_normalize(const char *num, char *out, size_t size)
{
	size_t n = 0;
	for (; *num && n + 1 < size; num++)
		if (*num >= '0' && *num <= '9')
			out[n++] = *num;
	out[n] = 0;
	if (strncmp(out, "0086", 4) == 0)
		memmove(out, out + 4, n - 3);
	else if (strncmp(out, "86", 2) == 0 && n == 13)
		memmove(out, out + 2, n - 1);
}

#endif
