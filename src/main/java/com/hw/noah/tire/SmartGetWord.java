package com.hw.noah.tire;

public class SmartGetWord {
}
