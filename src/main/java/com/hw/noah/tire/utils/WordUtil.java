package com.hw.noah.tire.utils;

public class WordUtil {
}
