package net.ixrerex.esl.reflections
