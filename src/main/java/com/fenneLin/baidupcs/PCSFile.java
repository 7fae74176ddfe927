package com.fenneLin.baidupcs;

public class PCSFile {
}
